package pl.garbevio.m.comboclientmobile.engine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the logger that the combo data loops write to.
 */
public final class ComboEngine {
    public static final Logger logger = LoggerFactory.getLogger(ComboEngine.class);

    private ComboEngine() {
    }
}
