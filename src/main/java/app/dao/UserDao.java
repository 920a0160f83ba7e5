package app.dao;

import androidx.lifecycle.LiveData;

import pl.garbevio.m.comboclientmobile.model.ClientUserData;

/**
 * The signed-in user, kept as the single row of ClientUserData.
 */
public interface UserDao {
  void insert(ClientUserData user);

  void delete();

  /**
   * The stored user, or null when there is none.
   */
  ClientUserData get();

  boolean isEmpty();

  LiveData<ClientUserData> load();
}
