package com.welbelia.sunalarm;

@FunctionalInterface
interface AlarmSoundPlayerService$VolumeSetter {
    void setVolume(double vol);
}
