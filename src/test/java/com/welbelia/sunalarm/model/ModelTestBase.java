package com.welbelia.sunalarm.model;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimeZone;

/**
 * Runs a test in the started app with Berlin as the place; the singletons live as long as the
 * process, so they are dropped after each test (each test gets a new app and a new database).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModelTestBase {
    static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

    @Before
    public void setBerlin() {
        // The time zone is set explicitly rather than derived from the coordinates.
        Place berlin = new Place(52.52, 13.405);
        berlin.setTimezone(BERLIN);
        DataModel.getDataModel().setPlace(berlin);
    }

    @After
    public void dropSingletons() throws Exception {
        // Nulling each static makes the next test's getter build a new instance against the new
        // app.
        setStatic(DataModel.class, "theDataModel", null);
        setStatic(AlarmController.class, "theAlarmController", null);
        setStatic(AlarmDefinitionManager.class, "mAlarmDefinitions", null);
        // The cache object is kept and only its map is emptied, so no ids leak into the next test.
        Object idCache = getStatic(AlarmDefinitionManager.class, "idCache");
        Field objects = idCache.getClass().getDeclaredField("objects");
        objects.setAccessible(true);
        ((Map<?, ?>) objects.get(idCache)).clear();
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static AlarmDefinition saved(String name, AlarmDefinition.AlarmEventType type) {
        AlarmDefinitionManager.getAlarmDefinitions(); // loaded first, as by the main screen
        AlarmDefinition ad = new AlarmDefinition();
        ad.setType(type);
        // A null name keeps the name that follows the event type, such as "Sunrise".
        if (name != null) {
            ad.setName(name);
        }
        // Saved before add so the definition has an id.
        ad.save();
        AlarmDefinitionManager.add(ad);
        return ad;
    }
}
