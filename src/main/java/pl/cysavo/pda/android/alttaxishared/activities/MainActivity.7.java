package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;
import com.google.android.material.snackbar.Snackbar;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.objfilter.ObjIdFilter;
import app.dashboard.viewmodel.AppContext;
import app.common.graphics.ColorUtils;
import n.a.a.a.b.overlays.MapEventListener;
import app.util.DialogUtils;
import app.util.ElapsedTimer;
import app.util.ResourceUtils;
import app.util.RouteManager;
import app.ui.list2.ItemListener;
import app.ui.list2.UndoableViewHolder;
import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentInfoView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.BTMenuItemData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

/**
 * Main map screen. It hosts the sliding object panel, the speed dial for object control, and
 * Bluetooth status snackbars, and receives callbacks from the embedded views.
 */
public class MainActivity extends BaseDrawerActivity implements View.OnClickListener, MapEventListener,
        ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener, FinishRentView.RentActionListener,
        SelectedObjView.SelectedObjActionListener, ObjTypeSelectionView.SelectionListener,
        RentedRoomOfficeView.ActionListener, ReservedBaseObjView.OnActionListener,
        SelectedOrderView.SelectedOrderActionListener {

    private GoogleMapFragment mapFragment;
    private ViewGroup containerLayout;
    private ViewGroup bottomContainer;
    private ViewGroup objContainer;
    private View mapOverlay = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private ViewGroup contentContainer = null;
    private ViewGroup emptyStateContainer;
    private TextView destinationText;
	ClientObjDataExtended selectedObj;
	RentData selectedRent;

    private SlidingUpPanel slidingPanel;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout contentFrame;
    private ProgressLayout progressLayout;
    
    private LinearLayout rentLayout = null;
    private SelectedObjView selectedObjView = null;
    private SelectedOrderView selectedOrderView = null;
    private ViewGroup listContainer;
	private RentedRoomOfficeView rentedRoomView = null;
    private ReservedBaseObjView reservedBaseObjView = null;
    private ObjRecyclerFragment objRecyclerFragment;    
    
	private RentParamsView rentParamsView = null;
	private FinishRentView finishRentView = null;
	private RentedVehicleListView rentedVehicleList;
    RentInfoView estimatedCostView;
	
    private StreetViewPreview streetViewPreview = null;
    
    private ViewGroup bottomBar = null;

    private ViewMode viewMode = ViewMode.Obj;
    private FabSpeedDial fabSpeedDial = null;
    private FloatingActionButton fab = null;
    private FloatingActionButton fabNavigateAlt = null;
    private FloatingActionButton actionButton = null;

    private View headerView;
    private View footerView;
    
    private RentDataList rentDataList;
    private EstimatedCostTarget estimatedCostTarget;
    private ArrayList<BTCarControlServiceData> btCarControlData;
    
    private RouteManager btController = null;
    private Snackbar btWarningSnackbar;
    private Snackbar bottomSnackbar;
    private Snackbar btScanFailedSnackbar;
    private MaterialButton objTypeButton = null;
    private ProgressBar progressBar2 = null;
    private TextView statusText = null;
    private HashSet<Integer> enabledObjTypes = new HashSet<>();
    private HashSet<Integer> confirmedShipmentIds = new HashSet<>();
    private HashSet<Integer> failedShipmentIds = new HashSet<>();
    private boolean btClientConfirmed = false;
    private boolean btScanFailConfirmed = false;
    private Snackbar emptyListSnackbar;
    private HashSet<Integer> hiddenObjIds = new HashSet<>();
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    private AreaLoadCallback objLoadCallback = null;
    private boolean animateCamera = true;

    /**
     * Selects whether the screen is showing an object or an order.
     */
    enum ViewMode {
        Obj,
        Order
    }

    @Override
    protected void saveDataInBackground() {
        if (getRequestLoader() != null) {
            // Nothing is written when there is no request loader. Otherwise the current rent list
            // is stored under the RentDataList cache key.
            getRequestLoader().write(CacheManager.DataType.RentDataList, rentDataList);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {

        /* First we check if Bluetooth LE is supported on the device*/
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // A missing BLE feature is only reported. Initialization continues regardless.
            Log.w("Toast", "BLE Not Supported");
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT).show();
        }

        slidingPanel = (SlidingUpPanel)findViewById(R.id.slidingPanel);
        slidingPanel.setCollapsedHeight((int)getResources().getDimension(R.dimen.panelCollapsedHeight));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)slidingPanel.getLayoutParams();
        // the panel starts below the status bar and the toolbar
        params.topMargin = ((Integer)DisplayUtils.getScreenSize(this).second).intValue() - DisplayUtils.getStatusBarHeight(this)
                - ResourceUtils.getAttrDimension(this, R.attr.toolbarHeight);
        slidingPanel.setLayoutParams(params);

        slidingPanel.setPanelSlideListener(new SlidingUpPanel.PanelSlideListener() {
            // Dragging hides every floating control and the street view preview. The starter
            // button is updated as if the panel were collapsed.
            @Override
            public void onPanelDrag() {
                streetViewPreview.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                fabNavigateAlt.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                updateStarterButton(selectedRent, false);
            }

            @Override
            public void onPanelCollapsed() {
                toolbar.setNavigationIcon(getCollapsedNavigationIcon());
                if (!isSearchCardVisible()) {
                    setSearchCardVisible(true);
                }
                updateTitle(viewMode, selectedRent);
                updateStarterButton(selectedRent, false);

                streetViewPreview.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                fabNavigateAlt.setVisibility(View.GONE);

                containerLayout.setBackground(ColorUtils.getDrawable(MainActivity.this, R.drawable.panelBackgroundCollapsed));
                actionButton.setVisibility(View.GONE);
            }

            @Override
            public void onPanelExpanded() {
                BaseDrawerActivity activity = MainActivity.this;
                activity.toolbar.setNavigationIcon(activity.getToolbarStyle());
                if (!isSearchCardVisible()) {
                    setSearchCardVisible(false);
                }
                updateTitle(viewMode, selectedRent);
                updateStarterButton(selectedRent, true);
                updateStreetViewPreview(selectedObj);

                Location lastLocation = getLastLocation();
                if (lastLocation != null) {
                    // The two navigation buttons are mutually exclusive and chosen by the
                    // alternative-navigation setting. Both stay hidden while no location is known.
                    fab.setVisibility(SelneRiaApplication.getInstance().isAltNavigationEnabled() ? View.GONE : View.VISIBLE);
                    fabNavigateAlt.setVisibility(SelneRiaApplication.getInstance().isAltNavigationEnabled() ? View.VISIBLE : View.GONE);
                } else {
                    fab.setVisibility(View.GONE);
                    fabNavigateAlt.setVisibility(View.GONE);
                }

                containerLayout.setBackground(ColorUtils.getDrawable(MainActivity.this, R.drawable.panelBackgroundExpanded));
                actionButton.setVisibility(View.VISIBLE);
                adjustBottomMargins();
            }
        });

        // The listener is empty, but setting it makes the toolbar clickable, so taps on it are
        // consumed rather than passed on.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        // The expansion waits for the first global layout because the panel and coordinator have
        // no measured size before that.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slidingPanel.expand();
                // Removes itself on the first layout pass so the panel is expanded only once; left
                // registered, every later layout pass would force the panel open again. It reads
                // the field, which is assigned before the listener is registered.
                coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        };
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        progressLayout = (ProgressLayout)findViewById(R.id.progressLayout);
        contentFrame = (FrameLayout)findViewById(R.id.contentFrame);

        containerLayout = (ViewGroup)findViewById(R.id.containerLayout);
        bottomContainer = (ViewGroup)findViewById(R.id.bottomContainer);
        // This listener is never removed, so the collapsed height is recomputed on every layout
        // pass and follows changes in the bottom container's size.
        bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = bottomContainer.getMeasuredHeight();
                // A measured height of 0 means the container has not been laid out yet. The
                // fallback uses the taller dimension only when the trip manager has at least one
                // item; a null or empty list takes the plain collapsed height.
                if (height == 0) {
                    height = (int)getResources().getDimension(getTripManager().getItems() == null || getTripManager().getItems().size() <= 0
                            ? R.dimen.panelCollapsedHeight : R.dimen.panelCollapsedHeightWithItems);
                }
                setPanelCollapsedHeight(height);
            }
        });

        objContainer = (ViewGroup)findViewById(R.id.objContainer);

        emptyStateContainer = (ViewGroup)findViewById(R.id.emptyStateContainer);
        emptyStateContainer.setVisibility(SelneRiaApplication.getInstance().isEmptyStateVisible(selectedRent == null) ? View.VISIBLE : View.GONE);

        destinationText = (TextView)findViewById(R.id.destinationText);
        destinationText.setVisibility(SelneRiaApplication.getInstance().isEmptyStateVisible(selectedRent == null) ? View.VISIBLE : View.GONE);

        bottomBar = (ViewGroup)findViewById(R.id.bottomBar);

        objTypeSelectionView = (ObjTypeSelectionView)findViewById(R.id.objTypeSelectionView);
        objTypeSelectionView.setOnObjTypeSelectionChangedListener(this);

        contentContainer = (ViewGroup)findViewById(R.id.contentContainer);
        objTypeButton = (MaterialButton)findViewById(R.id.objTypeButton);
        objTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the type button checks these four sharing types in the selection view.
                objTypeSelectionView.checkTypes(new ArrayList<ObjSharingType>() {
                    {
                        add(ObjSharingType.CarSharing);
                        add(ObjSharingType.Hotel);
                        add(ObjSharingType.Office);
                        add(ObjSharingType.Base);
                    }
                });
            }
        });

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMapCamera();
            }
        });

        fabNavigateAlt = (FloatingActionButton)findViewById(R.id.fabNavigateAlt);
        fabNavigateAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMapCamera();
            }
        });

        actionButton = (FloatingActionButton)findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself before showing the info panel. onPanelExpanded makes it
                // visible again.
                actionButton.setVisibility(View.GONE);
                mapFragment.showInfoPanel();
            }
        });

        fabSpeedDial = (FabSpeedDial)findViewById(R.id.fabSpeedDial);

        fabSpeedDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first Bluetooth control entry takes precedence over the selected object. Its
                // ObjId is resolved through the app context.
                ClientObjDataExtended objData = btCarControlData != null && btCarControlData.size() > 0 ?
                    AppContext.getInstance().getObj(btCarControlData.get(0).ObjId) : selectedObj;
                onObjControlFabClicked(objData, selectedRent, null);
            }
        });

        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            private HashMap<MenuItem, BTMenuItemData> menuItemData = new HashMap<>();

            @Override
            public boolean onPrepareMenu(NavigationMenu menu) {
                // Returning false keeps the menu closed. It stays closed when camera animation is
                // off, or when the selected object is not IOT and there is no Bluetooth control
                // data.
                if (!animateCamera || (!selectedObj.isIOT() && btCarControlData == null)) {
                    return false;
                }

                HashMap<Integer, ClientObjData> objs = new HashMap<>();
                for (ClientObjDataExtended obj : AppContext.getInstance().getObjs()) {
                    objs.put(obj.ObjId, obj);
                }

                ArrayList<BTMenuItemData> items = btCarControlData != null ? BTMenuItemData.GetMenuItemData(MainActivity.this,
                    btCarControlData, objs) : new ArrayList<BTMenuItemData>();
                // With exactly one control target the command runs at once, without opening a
                // one-entry menu.
                if (items.size() == 1) {
                    onObjControlFabClicked(items.get(0).ObjData, selectedRent, null);
                    return false;
                }

                // No Bluetooth targets, but the selected object is IOT or matches the id filter,
                // so it is controlled directly.
                if (items.size() == 0 && (selectedObj.isIOT() || ObjIdFilter.matches(selectedObj))) {
                    onObjControlFabClicked(selectedObj, selectedRent, null);
                    return false;
                }

                // The map is keyed by MenuItem instances from this build of the menu. Both are
                // cleared first so entries from an earlier opening cannot remain or be looked up.
                menuItemData.clear();
                menu.clearAll();

                // The entry for the selected object sorts after all others. The remaining entries
                // are ordered by their text.
                Collections.sort(items, new Comparator<BTMenuItemData>() {
                    @Override
                    public int compare(BTMenuItemData o1, BTMenuItemData o2) {
                        if (o1.ObjData.getObjId() == selectedObj.getObjId()) {
                            return 1;
                        }
                        if (o2.ObjData.getObjId() == selectedObj.getObjId()) {
                            return -1;
                        }
                        return o1.Text.compareTo(o2.Text);
                    }
                });

                for (int i = 0; i < items.size(); i++) {
                    BTMenuItemData item = items.get(i);
                    MenuItem menuItem = menu.add(item.Text);
                    menuItem.setTitle(item.Text);
                    menuItem.setIcon(item.ImgResId);
                    menuItemData.put(menuItem, item);
                }

                // While the menu is open the navigation buttons are hidden and a progress view is
                // shown. Both item selection and menu close hide the progress view again.
                fab.setVisibility(View.GONE);
                fabNavigateAlt.setVisibility(View.GONE);
                showProgressView2();
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                // Only items added in onPrepareMenu have an entry in menuItemData, so this lookup
                // depends on the menu having been built there.
                onObjControlFabClicked(menuItemData.get(item).ObjData, selectedRent, menuItemData.get(item).NfcCommand);
                hideProgressView2();
                return false;
            }

            @Override
            public void onMenuClosed() {
                super.onMenuClosed();
                hideProgressView2();
                // The last known location is fed back through onLocationChanged once the menu
                // closes. The location can be null when none is known.
                onLocationChanged(getLastLocation());
            }
        });

        mapOverlay = findViewById(R.id.mapOverlay);
        mapOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabSpeedDial.h();
            }
        });

        selectedObjView = (SelectedObjView)findViewById(R.id.selectedObjView);
        selectedObjView.setOnSelectedObjActionListener(this);

        selectedOrderView = (SelectedOrderView)findViewById(R.id.selectedOrderView);
        selectedOrderView.setOnActionListener(this);

        listContainer = (ViewGroup)findViewById(R.id.listContainer);

        objRecyclerFragment = (ObjRecyclerFragment)getSupportFragmentManager().findFragmentById(R.id.objRecyclerFragment);
        // Only one object can be selected in the list at a time.
        objRecyclerFragment.setMultiSelectEnabled(false);
        objRecyclerFragment.setItemListener(new ItemListener<ClientObjDataExtended>() {
            @Override
            public void onItemClick(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {
            }

            @Override
            public void onSelectionChanged(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {
                setViewMode(ViewMode.Obj);
                setSelectedObj(oldItem, null,true,true, true);
                slidingPanel.expand();
            }

            @Override
            public boolean isUndoEnabled() {
                return false;
            }

            @Override
            public void onItemRemoved(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {
            }

            @Override
            public void onItemSwapped(ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {
            }
        });

        rentLayout = (LinearLayout)findViewById(R.id.rentLayout);

        rentedRoomView = (RentedRoomOfficeView)findViewById(R.id.rentedRoomView);
        rentedRoomView.setOnActionListener(this);

        reservedBaseObjView = (ReservedBaseObjView)findViewById(R.id.reservedBaseObjView);
        reservedBaseObjView.setOnActionListener(this);

        rentParamsView = (RentParamsView)findViewById(R.id.rentParamsView);
        rentParamsView.setShowMoneyBoxItemsIfExist(false);
        rentParamsView.setSecondRowVisible(false);

        finishRentView = (FinishRentView)findViewById(R.id.finishRentView);
        finishRentView.setListener(this);

        rentedVehicleList = (RentedVehicleListView)findViewById(R.id.rentedVehicleList);
        rentedVehicleList.setOnRentSelectedListener(new RentedVehicleListView.OnRentSelectedListener() {
            @Override
            public void onRentSelected(RentData selectedRentData) {
                setViewMode(ViewMode.Obj);

                setSelectedObj(AppContext.getInstance().getObj(selectedRentData.ObjId), selectedRentData,false,true, true);
                slidingPanel.expand();
            }
        });
        
        streetViewPreview = (StreetViewPreview)findViewById(R.id.streetViewPreview);

        progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);
        statusText = (TextView) findViewById(R.id.statusText);

        headerView = findViewById(R.id.headerView);
        // INVISIBLE rather than GONE keeps the header's space in the layout when it is not shown.
        // The same applies to the footer below.
        headerView.setVisibility(SelneRiaApplication.getInstance().isHeaderFooterVisible() ? View.VISIBLE : View.INVISIBLE);

        footerView = findViewById(R.id.footerView);
        footerView.setVisibility(SelneRiaApplication.getInstance().isHeaderFooterVisible() ? View.VISIBLE : View.INVISIBLE);

        btController = new RouteManager(this);

        getIntent().putExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", true);

        // This snackbar is indefinite, so it stays until it is dismissed in code. It is pinned to
        // the top of the content frame with a top margin.
        btWarningSnackbar = Snackbar.make(contentFrame, getString(R.string.btWarningMessage), Snackbar.LENGTH_INDEFINITE);
        View snackbarView = btWarningSnackbar.getView();
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        params2.topMargin = getResources().getDimensionPixelSize(R.dimen.snackbarTopMargin);
        params2.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params2);

        // Although named bottomSnackbar, its gravity is set to TOP below. It uses the same custom
        // background as the scan-failed snackbar.
        bottomSnackbar = Snackbar.make(contentFrame, getString(R.string.btClientMessage), Snackbar.LENGTH_LONG);
        snackbarView = bottomSnackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarBackground));
        params2 = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        params2.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params2);

        bottomSnackbar.setAction(R.string.snackbarActionLabel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showPositiveTextDialog(MainActivity.this, getString(R.string.btClientDialogMessage,
                    ResourceUtils.getObjName(MainActivity.this, selectedObj, 1, true, false)), MainActivity.this.getString(R.string.dialogPositiveButton),
                    new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        // The confirmation flag is only ever set by the positive button; the
                        // negative callback leaves it unchanged.
                        MainActivity.this.btClientConfirmed = true;
                        MainActivity.this.logger.info("BTClientSnackbar confirm button clicked");
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        });

        btScanFailedSnackbar = Snackbar.make(contentFrame, getString(R.string.btScanFailedMessage), Snackbar.LENGTH_LONG);
        snackbarView = btScanFailedSnackbar.getView();

        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarBackground));
        params2 = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        params2.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params2);

        btScanFailedSnackbar.setAction(R.string.snackbarActionLabel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showPositiveTextDialog(MainActivity.this, getString(R.string.btScanFailedDialogMessage,
                    ResourceUtils.getObjName(MainActivity.this, selectedObj, 1, true, false)), MainActivity.this.getString(R.string.dialogPositiveButton),
                    new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        // As with the client snackbar, only the positive button sets the flag.
                        MainActivity.this.btScanFailConfirmed = true;
                        MainActivity.this.logger.info("BTScanFailed confirm button clicked");
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        });
    }
}
