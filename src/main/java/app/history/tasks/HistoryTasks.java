/*
 * Runs engine calls off the main thread, one AsyncTask subclass per call, each launched by a
 * public static start method that builds the task and starts it at once. The calls cover route
 * computation, geo decoding, summary rows and maps, day lists, lock and command GUID lookups,
 * shipment removal and report generation. Each task copies its inputs into fields in the
 * constructor and calls the engine from doInBackground on a worker thread. In onPostExecute, on
 * the main thread, it passes the value to its ResultListener with an integer constant that differs
 * from every other task's. Two start methods pin their task to the serial executor; the rest call
 * execute().
 */
package app.history.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.engine.ResultListener;
import pl.garbevio.m.comboclientmobile.engine.SummaryListener;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;
import pl.garbevio.m.comboclientmobile.model.ReportType;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

/**
 * The nested classes are static, so they hold no reference to a HistoryTasks instance and reach
 * the engine only through the static methods this class inherits from DataEngine.
 */
public class HistoryTasks extends DataEngine {

    /**
     * Computes a route between two map points with the given server and travel mode, and delivers
     * the route object unchanged.
     */
    private static class NavigationRouteTask extends AsyncTask<Void, Void, ClientMapPointNavigationRoute> {
        private ClientMapPointNavigationRouteExtended.NavServerType navServer;
        private ClientMapPoint startPoint;
        private ClientMapPoint endPoint;
        private ClientMapPointNavigationRouteExtended.TravelMode travelMode;
        private ResultListener listener;

        public NavigationRouteTask(ClientMapPointNavigationRouteExtended.NavServerType navServer,
                            ClientMapPoint startPoint, ClientMapPoint endPoint,
                            ClientMapPointNavigationRouteExtended.TravelMode travelMode, ResultListener listener) {
            this.navServer = navServer;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.travelMode = travelMode;
            this.listener = listener;
        }

        @Override
        protected ClientMapPointNavigationRoute doInBackground(Void... params) {
            // Each point is split into its X and Y coordinates, so a null startPoint or endPoint
            // throws here on the worker thread, not when the task is created.
            return computeMapPointRoute(navServer, startPoint.X, startPoint.Y, endPoint.X, endPoint.Y, travelMode);
        }

        @Override
        protected void onPostExecute(ClientMapPointNavigationRoute result) {
            // The engine call runs even when listener is null; the result is then simply dropped.
            // Every task in this class follows the same rule.
            if (listener != null) {
                listener.onResult(result, 74);
            }
        }
    }
    /**
     * Turns a list of integer pairs into a list of strings through geoDecodePairs. It uses
     * android.util.Pair, unlike the summary tasks, which use the model Pair type.
     */
    private static class DistanceLabelsTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private ArrayList<Pair<Integer, Integer>> pairs;
        private ResultListener listener;

        public DistanceLabelsTask(ArrayList<Pair<Integer, Integer>> pairs, ResultListener listener) {
            this.pairs = pairs;
            this.listener = listener;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return geoDecodePairs(pairs);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (listener != null) {
                listener.onResult(result, 65);
            }
        }
    }
    /**
     * Decodes a single string from two integer ids via geoDecodeFirst.
     */
    private static class PairStringTask extends AsyncTask<Void, Void, String> {
        private int firstId;
        private int secondId;
        private ResultListener listener;

        public PairStringTask(int firstId, int secondId, ResultListener listener) {
            this.firstId = firstId;
            this.secondId = secondId;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The ids go in reversed and as decimal strings: firstId 12 and secondId 7 make the
            // call geoDecodeFirst("7", "12").
            return geoDecodeFirst(Integer.toString(secondId), Integer.toString(firstId));
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 37);
            }
        }
    }
    /**
     * Builds one SummaryRow for each date range in pairs, all in one background run, and delivers
     * them as a map keyed by range.
     */
    private static class SummaryMapTask extends AsyncTask<Void, Void, HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>, SummaryRow>> {
        private Integer summaryId;
        private ArrayList<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>> pairs;
        private ResultListener listener;

        public SummaryMapTask(int summaryId, ArrayList<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>> pairs, ResultListener listener) {
            this.summaryId = summaryId;
            this.pairs = pairs;
            this.listener = listener;
        }

        @Override
        protected HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>, SummaryRow> doInBackground(Void... params) {
            HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>, SummaryRow> result = new HashMap<>();
            // Rows are fetched one after another, in list order, with null join options. An empty
            // list yields an empty map. A range equal to an earlier key replaces that entry, so
            // the map can hold fewer entries than the list.
            for (pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime> current : pairs) {
                result.put(current, getSummaryRow(summaryId, current.getL(), current.getR(), null));
            }
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>, SummaryRow> result) {
            if (listener != null) {
                listener.onResult(result, 66);
            }
        }
    }
    /**
     * Fetches one SummaryRow for a date range with optional join options. It can notify a
     * SummaryListener as well, passing requestTag with the result.
     */
    private static class SummaryRowTask extends AsyncTask<Void, Void, SummaryRow> {
        /**
         * Boxed Long so it can be null; both start methods in this class pass null for it and for
         * summaryListener.
         */
        private Long requestTag;
        private Integer summaryId;
        private DateTime fromDay;
        private DateTime toDay;
        private JoinTracksOptions options;
        private ResultListener listener;
        private SummaryListener summaryListener;

        public SummaryRowTask(int summaryId, DateTime fromDay, DateTime toDay, JoinTracksOptions options, ResultListener listener,
                       SummaryListener summaryListener, Long requestTag) {
            this.summaryId = summaryId;
            this.fromDay = fromDay;
            this.toDay = toDay;
            this.options = options;
            this.listener = listener;
            this.summaryListener = summaryListener;
            this.requestTag = requestTag;
        }

        @Override
        protected SummaryRow doInBackground(Void... params) {
            // Taken before the formatter is built and the start line is logged, so the elapsed
            // time logged below includes that overhead along with getSummaryRow.
            long curTime = System.currentTimeMillis();
            // A fresh SimpleDateFormat per run keeps concurrent tasks from sharing one formatter
            // instance. The pattern gives the day without padding, the full month name in the
            // default locale, and a four-digit year.
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
            // Start and Stop lines share the History_order tag, so interleaved lines in the log
            // show how runs of this task and DaysWithDistanceTask overlap.
            Log.d("History_order","Start GetSummaryRowTask: "+  sdf.format(fromDay.toDate())  + ", " +sdf.format(toDay.toDate()));
            SummaryRow result = getSummaryRow(summaryId, fromDay, toDay, options);
            Log.d("History","---getSummaryRow: " + Long.toString(System.currentTimeMillis()-curTime) + " ms");
            Log.d("History_order","Stop GetSummaryRowTask: "+  sdf.format(fromDay.toDate())  + ", " +sdf.format(toDay.toDate()));
            return result;
        }

        @Override
        protected void onPostExecute(SummaryRow result) {
            // The ResultListener is notified before the SummaryListener. Both get the same result
            // object and the same constant 3.
            if (listener != null) {
                listener.onResult(result, 3);
            }
            if (summaryListener != null) {
                summaryListener.onSummary(result, 3, requestTag);
            }
        }
    }
    /**
     * Loads HistoryDayData entries for a date range through getDaysWithDistance, passing
     * withDistance straight through.
     */
    private static class DaysWithDistanceTask extends AsyncTask<Void, Void, ArrayList<HistoryDayData>> {
        private Long requestTag;
        private Integer daysId;
        private DateTime fromDay;
        private DateTime toDay;
        private boolean withDistance;
        private ResultListener listener;
        private SummaryListener summaryListener;

        public DaysWithDistanceTask(int daysId, DateTime fromDay, DateTime toDay, boolean withDistance, ResultListener listener,
                             SummaryListener summaryListener, Long requestTag) {
            this.daysId = daysId;
            this.fromDay = fromDay;
            this.toDay = toDay;
            this.withDistance = withDistance;
            this.listener = listener;
            this.summaryListener = summaryListener;
            this.requestTag = requestTag;
        }

        @Override
        protected ArrayList<HistoryDayData> doInBackground(Void... params) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
            Log.d("History_order","Start GetDaysWithDistance: "+  sdf.format(fromDay.toDate())  + ", " +sdf.format(toDay.toDate()));
            // The same bracketing as in SummaryRowTask, but no elapsed time is logged here.
            ArrayList<HistoryDayData> result = getDaysWithDistance(daysId, fromDay, toDay, withDistance);
            Log.d("History_order","Stop GetDaysWithDistance: "+  sdf.format(fromDay.toDate())  + ", " +sdf.format(toDay.toDate()));
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryDayData> result) {
            if (listener != null) {
                listener.onResult(result, 44);
            }
            // Only reached with a non-null summaryListener, which startDaysWithDistance never
            // supplies, so through this class only the ResultListener path runs.
            if (summaryListener != null) {
                summaryListener.onSummary(result, 44, requestTag);
            }
        }
    }
    /**
     * Calls isObjLocksOpened with the given text and delivers the Boolean it returns.
     */
    private static class CheckStringTask extends AsyncTask<Void, Void, Boolean> {
        private String text;
        private ResultListener listener;

        public CheckStringTask(String text, ResultListener listener) {
            this.listener = listener;
            this.text = text;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return isObjLocksOpened(text);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                listener.onResult(result, 82);
            }
        }
    }
    /**
     * Calls isObjLocksClosed with the given text and delivers the Boolean it returns.
     */
    private static class VerifyStringTask extends AsyncTask<Void, Void, Boolean> {
        private String text;
        private ResultListener listener;

        public VerifyStringTask(String text, ResultListener listener) {
            this.listener = listener;
            this.text = text;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return isObjLocksClosed(text);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                listener.onResult(result, 86);
            }
        }
    }
    /**
     * The only string task that takes both an id and text; both go unchanged to
     * getCarControlCommandGuid.
     */
    private static class TextForIdTask extends AsyncTask<Void, Void, String> {
        private int id;
        private String text;
        private ResultListener listener;

        public TextForIdTask(int id, String text, ResultListener listener) {
            this.listener = listener;
            this.id = id;
            this.text = text;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getCarControlCommandGuid(id, text);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 91);
            }
        }
    }
    /**
     * Delivers the string getStarterLockOnGuid returns for the id.
     */
    private static class TextByIdTask extends AsyncTask<Void, Void, String> {
        private int id;
        private ResultListener listener;

        public TextByIdTask(int id, ResultListener listener) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getStarterLockOnGuid(id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 90);
            }
        }
    }
    /**
     * Delivers the string getStarterLockOffGuid returns for the id.
     */
    private static class ItemTextTask extends AsyncTask<Void, Void, String> {
        private int id;
        private ResultListener listener;

        public ItemTextTask(int id, ResultListener listener) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getStarterLockOffGuid(id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 87);
            }
        }
    }
    /**
     * Delivers the string getCloseObjLocksGuid returns for the id.
     */
    private static class StatusTextTask extends AsyncTask<Void, Void, String> {
        private int id;
        private ResultListener listener;

        public StatusTextTask(int id, ResultListener listener) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {

            return getCloseObjLocksGuid(id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 85);
            }
        }
    }
    /**
     * Delivers the string getOpenLocksAndStarterLockOffObjGuid returns for the id.
     */
    private static class TitleTask extends AsyncTask<Void, Void, String> {
        private int id;
        private ResultListener listener;

        public TitleTask(int id, ResultListener listener) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {

            return getOpenLocksAndStarterLockOffObjGuid(id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 83);
            }
        }
    }
    /**
     * Delivers the string getOpenLocksObjGuid returns for the id.
     */
    private static class LabelTask extends AsyncTask<Void, Void, String> {
        private int id;
        private ResultListener listener;

        public LabelTask(int id, ResultListener listener) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {

            return getOpenLocksObjGuid(id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 81);
            }
        }
    }
    /**
     * Delivers the string getSignalObjGuid returns for the id.
     */
    private static class DescriptionTask extends AsyncTask<Void, Void, String> {
        private int id;
        private ResultListener listener;

        public DescriptionTask(int id, ResultListener listener) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {

            return getSignalObjGuid(id);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                listener.onResult(result, 88);
            }
        }
    }
    /**
     * Runs removeShipment for the id and delivers its Boolean under constant 73.
     */
    private static class CheckIdTask extends AsyncTask<Void, Void, Boolean> {
        private int id;
        private ResultListener listener;

        public CheckIdTask(int id, ResultListener listener) {
            this.id = id;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return removeShipment(id);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                listener.onResult(result, 73);
            }
        }
    }
    private static class ReportExportTask extends AsyncTask<Void, Void, Boolean> {
        private Integer reportId;
        private pl.garbevio.m.comboclientmobile.model.ReportType reportType;
        private String reportName;
        private Date fromDate;
        private Date toDate;
        private int mode;
        private ResultListener listener;

        /**
         * The int reportId is boxed into an Integer field. All the other arguments are kept as
         * given and passed, in the same order, to generateReport.
         */
        public ReportExportTask(int reportId, pl.garbevio.m.comboclientmobile.model.ReportType reportType, String reportName, Date fromDate, Date toDate, int mode, ResultListener listener) {
            this.reportId = reportId;
            this.reportType = reportType;
            this.reportName = reportName;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.mode = mode;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            generateReport(reportId, reportType, reportName, fromDate, toDate, mode);

            // no result is produced here; reaching this point fails the task
            throw null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                listener.onResult(result, 28);
            }
        }
    }

    /**
     * Uses the serial executor explicitly, so route loads queue one after another behind other
     * tasks on that executor rather than depending on which executor execute() defaults to.
     */
    public static void startRouteLoad(ClientMapPointNavigationRouteExtended.NavServerType navServer,
                                      ClientMapPoint startPoint, ClientMapPoint endPoint,
                                      ClientMapPointNavigationRouteExtended.TravelMode travelMode, ResultListener listener){
        NavigationRouteTask task = new NavigationRouteTask(navServer, startPoint, endPoint, travelMode, listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Also pinned to the serial executor, so pair lookups run in submission order with route
     * loads.
     */
    public static void startPairString(int firstId, int secondId, ResultListener listener){
        PairStringTask task = new PairStringTask(firstId,secondId, listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * The list is stored by reference and read later on the worker thread, so changing it after
     * this call can change what gets decoded.
     */
    public static void startDistanceLabels(ArrayList<Pair<Integer,Integer>> pairs, ResultListener listener){
        DistanceLabelsTask task = new DistanceLabelsTask(pairs,listener);
        task.execute();
    }
    public static void startTextForId(int id, String text, ResultListener listener){
        TextForIdTask task = new TextForIdTask(id, text, listener);
        task.execute();
    }
    public static void startStatusText(int id, ResultListener listener){
        StatusTextTask task = new StatusTextTask(id, listener);
        task.execute();
    }
    /**
     * withPath becomes the task's withDistance flag. The summary listener and request tag are both
     * null.
     */
    public static void startDaysWithDistance(int id, DateTime fromDay, DateTime toDay, boolean withPath,
                                      ResultListener listener){

        DaysWithDistanceTask task = new DaysWithDistanceTask(id, fromDay, toDay, withPath, listener, null, null);
        task.execute();
    }
    public static void startTitle(int id, ResultListener listener){
        TitleTask task = new TitleTask(id, listener);
        task.execute();
    }
    public static void startLabel(int id, ResultListener listener){
        LabelTask task = new LabelTask(id, listener);
        task.execute();
    }
    public static void startDescription(int id, ResultListener listener){
        DescriptionTask task = new DescriptionTask(id, listener);
        task.execute();
    }
    public static void startItemText(int id, ResultListener listener){
        ItemTextTask task = new ItemTextTask(id, listener);
        task.execute();
    }
    public static void startTextById(int id, ResultListener listener){
        TextByIdTask task = new TextByIdTask(id, listener);
        task.execute();
    }
    /**
     * A shortcut that passes null options, the same value SummaryMapTask uses for each of its
     * rows.
     */
    public static void startSummaryRow(int id, DateTime fromDay, DateTime toDay, ResultListener listener){
        startSummaryRowWithOptions( id, fromDay, toDay, null, listener);
    }
    public static void startSummaryRowWithOptions(int id, DateTime fromDay, DateTime toDay, JoinTracksOptions options,
                                                  ResultListener listener) {
        SummaryRowTask task = new SummaryRowTask(id, fromDay, toDay, options, listener, null, null);
        task.execute();
    }
    /**
     * All ranges are processed in one task, and the listener is called once with the complete map,
     * not once per range.
     */
    public static void startSummaryMap(int id, ArrayList<pl.garbevio.m.comboclientmobile.model.Pair<DateTime, DateTime>> pairs, ResultListener listener){
        SummaryMapTask task = new SummaryMapTask(id, pairs, listener);
        task.execute();
    }
    public static void startVerifyString(String text, ResultListener listener){
        VerifyStringTask task = new VerifyStringTask(text, listener);
        task.execute();
    }
    /**
     * startCheckString leads to isObjLocksOpened and startVerifyString to isObjLocksClosed; the
     * two differ only in the engine method and the constant delivered.
     */
    public static void startCheckString(String text, ResultListener listener){
        CheckStringTask task = new CheckStringTask(text, listener);
        task.execute();
    }
    public static void startCheckId(int id, ResultListener listener){
        CheckIdTask task = new CheckIdTask(id, listener);
        task.execute();
    }
    public static void startReportExport(int reportId, ReportType reportType, String reportName, Date fromDate, Date toDate, int mode, ResultListener listener){
        ReportExportTask task = new ReportExportTask(reportId, reportType, reportName, fromDate, toDate, mode, listener);
        task.execute();
    }

}
