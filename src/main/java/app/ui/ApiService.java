package app.ui;

import app.selneria.engine.SelneRiaEngine;

/**
 * The server calls of the registration and car screens (terms of use, agreements, company data
 * by NIP, known damages), made through the engine's request code.
 */
public class ApiService extends SelneRiaEngine {
}
