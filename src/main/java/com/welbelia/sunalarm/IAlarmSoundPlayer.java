package com.welbelia.sunalarm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of the AlarmSoundPlayerService (in the form the AIDL tool gives it). The service runs
 * in the app's own process, so a bound binder is always the local Stub.
 */
public interface IAlarmSoundPlayer extends IInterface {

    void play(int alarmDefinitionId) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IAlarmSoundPlayer {
        private static final String DESCRIPTOR = "com.welbelia.sunalarm.IAlarmSoundPlayer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAlarmSoundPlayer asInterface(IBinder binder) {
            return (binder == null) ? null : (IAlarmSoundPlayer) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
