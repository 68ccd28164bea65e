package startup;

import android.app.AlarmManager;
import android.content.Context;

import com.orm.SugarContext;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;

/**
 * Makes sure that what the alarm path needs is set up (as SunAlarmApp.onCreate does),
 * whatever started the process. Calling it again changes nothing.
 */
public class ContextInitializer {

    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            SugarContext.getSugarContext();
        } catch (NullPointerException e) {
            SugarContext.init(appContext);
        }
        if (FileLog.getLogFile() == null) {
            FileLog.open(appContext.getFilesDir() + "/sunalarm_log.txt", 2, 1000000);
        }
        DataModel.getDataModel().load(appContext);
        AlarmScheduler.getAlarmScheduler().setAlarmManager(appContext,
                (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE));
    }
}
