/*
 * Shows a search's progress as a line of text with the hit count in red, plus one button that
 * starts or cancels the search through a SearchListener. The searching flag decides which callback
 * the button fires: showSearching sets it, and showSearchFinished and resetSearchState clear it.
 * The display methods write to bound views, so they need onCreateView to have run and
 * onDestroyView not yet to have unbound them.
 */
package com.melsavio.phone.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import app.util.DeviceUtils;

/**
 * This class is used to show search process.
 */
public class FragmentSearchInfo extends Fragment {

    @BindView(R.id.search_result_content)
    public TextView searchResultContent;

    @BindView(R.id.search_cancel_button)
    public Button searchCancelButton;

    @BindView(R.id.search_result_view)
    public LinearLayout searchResultView;

    public Unbinder unbinder;

    public SearchListener listener;

    public boolean searching = false;

    public interface SearchListener {
        void onSearchStart();

        void onSearchCancel();
    }

    /**
     * Does nothing until setListener has been called; after that it cancels while searching and
     * starts when idle.
     */
    @OnClick({R.id.search_cancel_button})
    public void onClick() {
        if (listener == null) {
            return;
        }

        if (searching) {
            listener.onSearchCancel();
        } else {
            listener.onSearchStart();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_result_new, container,
                false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so later calls to the display methods would find no
        // views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void resetSearchState() {
        searching = false;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a count of 0, sets the button to search_button_cacel and focuses it, then marks the
     * search as running.
     */
    public void showSearching(String searchString) {
        searchResultContent.setText(makeWordpressSearchResultContentString(searchString, "0", false));
        searchCancelButton.setText(R.string.search_button_cacel);
        searchCancelButton.requestFocus();
        searching = true;
    }


    public void updateSearchResult(String searchString, int searchResultCount) {
        searchResultContent.setText(makeWordpressSearchResultContentString(searchString, String.valueOf(searchResultCount), false));
    }

    /**
     * Shows the final count with the finished prefix, relabels the button and clears the flag, so
     * the next click starts a new search.
     */
    public void showSearchFinished(String searchString, int searchResultCount) {
        searchResultContent.setText(makeWordpressSearchResultContentString(searchString, String.valueOf(searchResultCount), true));
        searchCancelButton.setText(R.string.search_button_over);
        searching = false;
    }


    /**
     * Builds prefix, space, count, space and tail, using search_result_tails only when the count
     * is above 1. numberCount marks where the count starts, so the red span covers exactly it: a
     * 13-character prefix plus its space gives numberCount 14, and a count of "12" is colored from
     * 14 to 16. The count must parse as an integer, and callers here pass "0" or String.valueOf.
     */
    private SpannableString makeWordpressSearchResultContentString(String searchString, String searchResultString, boolean finished) {
        SpannableString styledText;
        String powers;
        int numberCount;
        String show;
        show = getResources().getString(finished ? R.string.search_result_ok_prefix
                : R.string.search_result_prefix, DeviceUtils.ellipsizeText(searchString, 20));
        show += " ";
        numberCount = show.length();
        show += searchResultString;
        show += " ";
        powers = searchResultString;
        if (Integer.valueOf(powers).intValue() > 1) {
            show += getResources().getString(R.string.search_result_tails);
        } else {
            show += getResources().getString(R.string.search_result_tail);
        }
        styledText = new SpannableString(
                show);
        styledText.setSpan(
                new ForegroundColorSpan(Color.RED),
                numberCount,
                numberCount + powers.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return styledText;
    }
}
