package app.dao;

import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;

/**
 * The start-up parameters of the session, kept as the single row of ComboStartupParams.
 */
public interface StartupDao {
  void insert(ComboStartupParams params);

  void delete();

  /**
   * The stored parameters, or null when there are none.
   */
  ComboStartupParams get();
}
