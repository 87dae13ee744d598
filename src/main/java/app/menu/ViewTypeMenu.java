/*
 * Builds the view-type popup menu and marks the current view type: the item whose type matches the
 * name from ViewTypeUtils gets the chosen icon, and the other items get the transparent one. A
 * click is forwarded to the ToolBarListener through a method chosen by the clicked item's id.
 * Nothing here changes viewState, so the icons reflect the state at the moment createMenu runs.
 */
package app.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.ToolBarView;

import app.menu.item.ItemClickListener;
import app.menu.item.MenuEntry;
import app.menu.item.MenuPopup;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ItemCounter;
import app.ui.callbacks.MenuProvider;
import app.util.ViewTypeUtils;

public class ViewTypeMenu implements ItemClickListener, MenuProvider {
    public BrowserView viewState;
    public ItemCounter settings;
    public Context context;
  public ToolBarView.ToolBarListener listener;
    public ViewTypeMenu(Context c, ItemCounter stg, BrowserView viewState, ToolBarView.ToolBarListener listener){
        this.settings = stg;
        this.context = c;
        this.viewState = viewState;
        this.listener = listener;
    }
    @Override
    public Menu createMenu() {
        Menu  tmpMenu = MenuPopup.Builder.inflateMenu(context, R.menu.view_type);

        Menu  menu = MenuPopup.Builder.inflateMenu(context, R.menu.view_type);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            updateIcon(item);
        }
        return menu;
    }

    /**
     * Matches by comparing the type name with each ViewType's toString. For example, if the name
     * equals GRID's string, grid_view gets the chosen icon and the two list items get transparent.
     * If the name matches none, all three stay transparent.
     */
    public final void updateIcon(MenuItem item) {
        switch (item.getItemId()){
            case R.id.detail_view:
                if (ViewTypeUtils.getViewTypeName(viewState, settings).equals(ToolBarView.ViewType.LIST.toString())){
                    item.setIcon(R.drawable.listchoosed);
                }else{
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.simple_list_view:
                if (ViewTypeUtils.getViewTypeName(viewState, settings).equals(ToolBarView.ViewType.SIMPLE_LIST.toString())){
                    item.setIcon(R.drawable.listchoosed);
                }else{
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
            case R.id.grid_view:
                if (ViewTypeUtils.getViewTypeName(viewState, settings).equals(ToolBarView.ViewType.GRID.toString())){
                    item.setIcon(R.drawable.listchoosed);
                }else{
                    item.setIcon(R.drawable.listchossedtransparent);
                }
                break;
        }
    }

    @Override
    public void onItemClick2(View view, MenuEntry info) {


        // Each id calls a different listener method with true, true: detail goes to
        // setCategoryEnabled, simple list to setSearchEnabled, grid to setNavigationEnabled. Any
        // other id does nothing.
        switch (info.getId()){
            case R.id.detail_view :
              listener.setCategoryEnabled(true,true);
              break;
                case R.id.simple_list_view :
                    listener.setSearchEnabled(true,true);

                    break;
                case R.id.grid_view :
                      listener.setNavigationEnabled(true,true);

                    break;
        }
    }


}
