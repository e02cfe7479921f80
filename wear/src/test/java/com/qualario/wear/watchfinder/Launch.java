package com.qualario.wear.watchfinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the watch app as Android would and writes target/screens/watch.png.
 * Run alone: mvn -pl wear -am test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h240dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        Device.launch("target/screens/watch.png");
    }
}
