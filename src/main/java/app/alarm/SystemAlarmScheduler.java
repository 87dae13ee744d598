/*
 * Implements Scheduler by sending each schedule or cancel request as an intent to a service
 * started on the application context, one intent per work spec. It always reports itself as
 * enabled.
 */
package app.alarm;

import android.content.Context;
import android.content.Intent;

import app.work.Logger;
import app.work.impl.Scheduler;
import app.work.model.WorkSpec;

public class SystemAlarmScheduler implements Scheduler {
    public static final String TAG = Logger.tagWithPrefix("SystemAlarmScheduler");

    public final Context context;

    public SystemAlarmScheduler(Context context) {
        // Keeping the application context stops the scheduler from holding on to a short-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    public final void scheduleWork(WorkSpec workSpec) {
        Logger.get().debug(TAG, String.format("Scheduling work with workSpecId %s", workSpec.id));
        Intent scheduleIntent = androidx.work.impl.background.systemalarm.a_2.f(context, workSpec.id);
        context.startService(scheduleIntent);
    }

    @Override
    public void schedule(WorkSpec... workSpecs) {
        for (WorkSpec workSpec : workSpecs) {
            scheduleWork(workSpec);
        }
    }

    @Override
    public void cancel(String workSpecId) {
        Intent scheduleIntent = androidx.work.impl.background.systemalarm.a_2.g(context, workSpecId);
        context.startService(scheduleIntent);
    }

    @Override
    public boolean isEnabled(){
        return true;
    }
}
