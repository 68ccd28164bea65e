/*
 * Checks that the thread ThreadUtil.doInBackground runs a task on ends after the task, waiting up
 * to five seconds for it.
 */
package com.orm.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ThreadUtilTest {

    @Test
    public void theBackgroundThreadEndsAfterItsTask() throws Exception {
        Thread[] worker = new Thread[1];
        ThreadUtil.doInBackground(() -> worker[0] = Thread.currentThread()).get();
        worker[0].join(5000);
        assertFalse(worker[0].isAlive());
    }
}
