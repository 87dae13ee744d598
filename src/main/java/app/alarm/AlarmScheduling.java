/*
 * Schedules and cancels exact wake-up alarms for work items, each keyed by a system id that is
 * stored per workSpecId in the work database. setAlarm reuses a stored id if there is one,
 * cancelling any alarm pending under it before setting a new one. Otherwise it takes a fresh id
 * from IdGenerator and saves the mapping first. cancelAlarm looks up the id, cancels the alarm and
 * deletes the mapping. Both paths build the PendingIntent from the same request code and intent,
 * so cancelAlarmById can find the one that setExactAlarm created.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.work.impl.WorkDatabase;

import app.work.Logger;
import app.work.impl.WorkManagerImpl;
import app.work.model.SystemIdInfo;
import app.work.model.SystemIdInfoDao;
import app.work.utils.IdGenerator;

public class AlarmScheduling {

    public static final String TAG = Logger.tagWithPrefix("Alarms");

    public static void cancelAlarm(Context context,
                                   WorkManagerImpl work,
                                   String workSpecId) {
        WorkDatabase workDatabase = work.getWorkDatabase();
        SystemIdInfoDao workDao = workDatabase.systemIdInfoDao();

        SystemIdInfo info = workDao.getSystemIdInfo(workSpecId);
        // With no stored mapping there is nothing to cancel, and the database is left as it is.
        if (info != null) {
            cancelAlarmById(context, workSpecId, info.systemId);
            Logger.get().debug(TAG, String.format(
                    "Removing SystemIdInfo for workSpecId (%s)", workSpecId));

            workDao.removeSystemIdInfo(workSpecId);
        }
    }

    public static void cancelAlarmById(Context context,
                                       String workSpecId,
                                       int alarmId) {
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        // With FLAG_NO_CREATE, getService returns null instead of creating a PendingIntent when
        // none matches, so this lookup never registers a new one. FLAG_IMMUTABLE is added only
        // from API 23, where it exists.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_NO_CREATE;

        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                alarmId,
                androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId),
                flags);

        // Cancel the alarm if the PendingIntent exists.
        if (pendingIntent != null && alarmManager != null) {
            Logger.get().debug(
                    TAG,
                    String.format(
                            "Cancelling existing alarm with (workSpecId, systemId) (%s, %s)",
                            workSpecId, alarmId));
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void setAlarm(Context context,
                                WorkManagerImpl workManager,
                                String workSpecId,
                                long triggerAt) {

        WorkDatabase workDatabase = workManager.getWorkDatabase();
        SystemIdInfoDao workDao = workDatabase.systemIdInfoDao();
        SystemIdInfo info = workDao.getSystemIdInfo(workSpecId);
        // Reusing the stored id makes the new alarm replace the earlier one instead of adding a
        // second.
        if (info != null) {
            cancelAlarmById(context, workSpecId, info.systemId);
            setExactAlarm(context, workSpecId, info.systemId, triggerAt);
        } else {
            IdGenerator idGenerator = new IdGenerator(workDatabase);
            int id = idGenerator.nextId();
            // The mapping is saved before the alarm is set, so a later cancelAlarm can find the
            // id.
            workDao.insertSystemIdInfo(new SystemIdInfo(workSpecId, id));
            setExactAlarm(context, workSpecId, id, triggerAt);
        }
    }

    public static void setExactAlarm(Context context,
                                     String workSpecId,
                                     int alarmId,
                                     long triggerAt) {

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent instead of keeping
        // the old ones.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                alarmId,
                androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId),
                flags);

        if (alarmManager != null) {
            // triggerAt is a wall-clock time in milliseconds because RTC_WAKEUP is used. If no
            // AlarmManager is available, no alarm is set.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    triggerAt, pendingIntent);
        }
    }
}
