package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania danych statystycznych dotyczących wynajmów
 */
public class GetUserRentsStatisticsParams {
}
