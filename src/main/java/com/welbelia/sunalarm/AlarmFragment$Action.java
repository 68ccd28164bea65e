package com.welbelia.sunalarm;

enum AlarmFragment$Action {
    ACTION_SET_SOUND_NAME,
    ACTION_SET_SOUND_URI
}
