package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania udostępnienia klucza dla zamka
 */
public class GetKeyParams {
  /**
   * Null until assigned, since there is no constructor.
   */
  public String LockName;
}
