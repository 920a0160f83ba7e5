/*
 * Lists service orders for the user to pick one, returning the pick and the current filter
 * settings to the caller. filtering comes from saved state, the intent or a new OrderFiltering,
 * and is edited through the FilterFragment dialog opened from the toolbar menu. Each
 * onServiceOrders call caches the unfiltered list, keeps the user's own and/or others' orders as
 * filtering says, sorts them and hands them to the fragment. Confirming the filter dialog reruns
 * this on the cached list. Picking an order ends the screen with RESULT_OK and back ends it with
 * RESULT_CANCELED, and both results carry filtering.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.controller.ServiceStateController;
import app.ui.list2.UndoableListAdapter.ItemListener;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;
import app.dashboard.viewmodel.AppContext;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.fragments.FilterFragment;
import pl.cysavo.pda.android.alttaxishared.fragments.ServiceOrderRecyclerFragment;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment.ChoiceListener;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class ServiceOrderListActivity extends BaseSelneRiaActivity {
	
	private ServiceOrderRecyclerFragment orderFragment;
	
	private FloatingActionButton addButton;
	
	private TextView emptyView;
	
	// Ostatnio otrzymana, niefiltrowana lista zleceń.
	private ClientServiceOrderList orderList;
	
	private OrderFiltering filtering;
	
	private ProgressLayout progressLayout;
	
	/**
	 * Uruchamia aktywność.
	 */
    public static void start(Activity activity, int requestCode, OrderFiltering filtering) {
        // The filter travels as a serializable extra, which setupContent uses when there is no
        // saved state.
        final Intent intent = new Intent(activity, ServiceOrderListActivity.class);
        intent.putExtra("SERVICE_ORDER_FILTERING_KEY", filtering);
        activity.startActivityForResult(intent, requestCode);
    }
    
	/**
	 * Orders expose object data through getObj, whose name and distance drive the sorting; the
	 * base class is told that object data and location are both needed.
	 */
	@Override protected boolean usesObjData() {
		return true;
	}
	
	@Override protected boolean isLocationRequired() {
		return true;
	}
	
	private void initViews() {
		emptyView = (TextView)findViewById(R.id.emptyText);
		
		addButton = (FloatingActionButton)findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View view) {
			}
			
		});
		
		// setupOrderList also assigns progressLayout, which getProgressLayout returns.
		setupOrderList();
		createToolbar();
	}
	
	private void setupOrderList() {
		// This guard makes the fragment lookup and listener registration happen only once.
		if (orderFragment != null) {
			return;
		}

		progressLayout = (ProgressLayout)findViewById(R.id.progressLayout);
		
		final FragmentManager fm = getSupportFragmentManager();
		// The fragment is declared in the layout and found by id, so setContentView must already
		// have run.
		orderFragment = (ServiceOrderRecyclerFragment)fm.findFragmentById(R.id.serviceOrderFragment);
		
		orderFragment.setItemListener(new ItemListener<ClientServiceOrder>() {
			@Override public void onItemClick(UndoableViewHolder<ClientServiceOrder> viewHolder, ClientServiceOrder item, int position) {
			}
			
			@Override public void onSelectionChanged(UndoableViewHolder<ClientServiceOrder> viewHolder, ClientServiceOrder oldItem, ClientServiceOrder newItem) {
				// The flag is cleared on every order in the fragment and set on the item passed as
				// oldItem, so only that order is marked selected when the screen closes with it.
				for (final ClientServiceOrder order : orderFragment.getData()) {
					order.setSelected(false);
				}
				
				oldItem.setSelected(true);
				
				final Intent result = new Intent();
		        result.putExtra("SELECTED_SERVICE_ORDER_ID_KEY", oldItem);
		        result.putExtra("SERVICE_ORDER_FILTERING_KEY", filtering);
		        setResult(Activity.RESULT_OK, result);
		        supportFinishAfterTransition();
			}
			
			@Override public void onItemRemoved(UndoableViewHolder<ClientServiceOrder> viewHolder, ClientServiceOrder item, int position) {
			}
			
			@Override public void onItemSwapped(ClientServiceOrder fromItem, ClientServiceOrder toItem) {
			}
			
			@Override public boolean isUndoEnabled() {
				return false;
			}
			
		});
	}
	
	private void createToolbar() {		
		// The menu listener returns true for any item, but only filterAction opens the dialog.
		createToolbar(R.id.toolbar, getString(R.string.serviceOrdersTitle), null, getToolbarNavigationIcon(), true, new Toolbar.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.filterAction) {
    				// The dialog starts from the current values. The distance and name boxes
    				// mirror whether each sort property is in SortProperties.
    				final FilterFragment filterFragment = new FilterFragment();
    				filterFragment.setMyOrders(filtering.Mine);
    				filterFragment.setOtherOrders(filtering.Other);
    				filterFragment.setDistance(filtering.SortProperties.contains(OrderFiltering.SortProperty.Distance.getValue()));
    				filterFragment.setName(filtering.SortProperties.contains(OrderFiltering.SortProperty.Name.getValue()));
    				filterFragment.setChoiceListener(new ChoiceListener() {
    					@Override public void onConfirmed(AsyncDialogFragment dialog) {
    						// SortProperties is rebuilt from scratch, Distance first and then
    						// Name. With both checked it holds two entries, which the comparator
    						// in onServiceOrders treats as a request for a name tie-break.
    						filtering.SortProperties.clear();
    						
    						if (filterFragment.isDistanceChecked()) {
    							filtering.SortProperties.add(OrderFiltering.SortProperty.Distance.getValue());
    						}
    	
    						if (filterFragment.isNameChecked()) {
    							filtering.SortProperties.add(OrderFiltering.SortProperty.Name.getValue());
    						}
    						
    						filtering.Mine = filterFragment.isMyOrdersChecked();
    						filtering.Other = filterFragment.isOtherOrdersChecked();
    						// The new filter is applied to the last unfiltered list without a new
    						// request; if no orders have arrived yet, the settings are only
    						// stored.
    						if (orderList != null) {
    							onServiceOrders(orderList);
    						}
    					}
    					
    					@Override public void onCancelled(AsyncDialogFragment dialog) {
    					}
    					
    					@Override public void onDismissed(AsyncDialogFragment dialog) {
    					}
    				});
    				filterFragment.show(getSupportFragmentManager(), "OrderFilteringDialogFragment");
                }
				
                return true;
			}
		}, new View.OnClickListener() {
        	@Override public void onClick(View view) {
        		onBackPressed();
        	}
        });
	}
	
	@Override protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);
		
		// Saved state takes precedence over the intent, so a recreated screen keeps the dialog
		// edits. A null from either source becomes a default OrderFiltering.
		if (savedInstanceState != null && savedInstanceState.containsKey("SERVICE_ORDER_FILTERING_KEY")) {
			filtering = (OrderFiltering)savedInstanceState.getSerializable("SERVICE_ORDER_FILTERING_KEY");
		}
		else {
			filtering = (OrderFiltering)getIntent().getSerializableExtra("SERVICE_ORDER_FILTERING_KEY");
		}
		
		if (filtering == null) {
			filtering = new OrderFiltering();
		}
		
		// The layout is set after filtering is ready and before initViews, which looks up the
		// views and the fragment.
		setContentView(R.layout.activityServiceOrderList);
		initViews();
	}

	@Override protected BaseController createTripManager() {
		return new ServiceStateController(this, this);
	}
	
	@Override public void onServiceOrders(ClientServiceOrderList orders) {
		// The field keeps the raw list for refiltering, while the local of the same name holds the
		// filtered copy.
		this.orderList = orders;
		final ClientServiceOrderList orderList = new ClientServiceOrderList();
		
		for (final ClientServiceOrder order : orders) {
			
			// The user's own orders pass when Mine is set and all other orders pass when Other is
			// set. With both false the list comes out empty and emptyView is shown.
			if (order.getUserId() == AppContext.getInstance().getUserData().UserId && filtering.Mine) {
				orderList.add(order);
			}
			else if (order.getUserId() != AppContext.getInstance().getUserData().UserId && filtering.Other) {
				orderList.add(order);
			}
		}
		
		// Sortowanie wg odległości (przy remisie wg nazwy, gdy wybrano oba kryteria) lub wg nazwy.
		Collections.sort(orderList, new Comparator<ClientServiceOrder>() {
			@Override public int compare(ClientServiceOrder lhs, ClientServiceOrder rhs) {
				
				// Example with both properties: distances of 1.5 and 1.5 compare equal, so the
				// names "B" and "A" decide and "A" comes first. With Distance alone those two stay
				// tied, and Collections.sort keeps their filtered order. Without Distance, even
				// with an empty SortProperties, orders are sorted by name.
				if (filtering.SortProperties.contains(OrderFiltering.SortProperty.Distance.getValue())) {
					int sort = ((Double)lhs.getObj().distance).compareTo(rhs.getObj().distance);
					
					if (sort == 0 && filtering.SortProperties.size() != 1) {
						sort = lhs.getObj().ObjName.compareTo(rhs.getObj().ObjName);
					}
					
					return sort;
				}
				else {
					return lhs.getObj().ObjName.compareTo(rhs.getObj().ObjName);
				}
			}
		});
		
		orderFragment.setOrders(orderList);
		// emptyView shows whenever filtering leaves no orders.
		emptyView.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Zwraca obszar z progres bar'em.
	 * @return Obszar progres bar'a.
	 */
	@Override
	public ProgressLayout getProgressLayout() {
		// This is null until setupOrderList has run.
		return progressLayout;
	}
	
	@Override protected FrameLayout getOverlayContainer() {
		// The progress layout also serves as the overlay container.
		return getProgressLayout();
	}
	
	@Override protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean reconnect) {
		super.onSelneRiaDataReady(data, reconnect);
	}
	
	@Override public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> objs) {
		super.showShipmentStatusToasts(objs);
		// After the base class shows its toasts, the fragment's list is refreshed.
		orderFragment.refreshList();
	}
    
	@Override public void onBackPressed() {
		// Back returns RESULT_CANCELED but still carries filtering, so the caller receives the
		// filter changes made here.
		final Intent result = new Intent();
        result.putExtra("SERVICE_ORDER_FILTERING_KEY", filtering);
        setResult(Activity.RESULT_CANCELED, result);
        supportFinishAfterTransition();
	}
	
    @Override public boolean onCreateOptionsMenu(Menu menu) {       
        getMenuInflater().inflate(R.menu.serviceOrderList, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// This replaces the value read in setupContent with the one stored in the restored bundle.
    	filtering = (OrderFiltering)savedInstanceState.getSerializable("SERVICE_ORDER_FILTERING_KEY");
    }
    
    @Override protected void onSaveInstanceState(Bundle outState) {
		// filtering is stored before super, so it is in the bundle handed to setupContent and
		// onRestoreInstanceState on recreation.
		outState.putSerializable("SERVICE_ORDER_FILTERING_KEY", filtering);
    	super.onSaveInstanceState(outState);
    }
}
