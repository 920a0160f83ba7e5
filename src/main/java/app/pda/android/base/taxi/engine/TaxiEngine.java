package app.pda.android.base.taxi.engine;

import app.selneria.engine.SelneRiaEngine;

/**
 * The payment-card and invoice-data calls of the account screens, made through the engine's
 * request code.
 */
public class TaxiEngine extends SelneRiaEngine {
}
