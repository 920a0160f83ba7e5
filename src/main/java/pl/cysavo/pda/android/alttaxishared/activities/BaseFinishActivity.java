/*
 * Abstract screen for finishing a service order, listing the order's existing problems and,
 * depending on subclass hooks, known damages, an inactive label and a checkbox-gated action
 * button. The order is read in setupContent from saved state or the launching intent, and
 * initViews then builds every view from it. New and edited problems go through DescribeActivity
 * started for a result. onActivityResult turns the returned ConditionState into a new problem, a
 * known damage or an update, encoding photos to base64 first and sending everything through the
 * ServiceOrderController. onServiceOrders swaps in a fresher copy of the order and reloads the
 * list.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.controller.ServiceOrderController;
import app.selneria.engine.SelneRiaEngine;
import n.a.a.a.a.photos.PhotoLoadTask;
import app.ui.list2.UndoableListAdapter;
import app.history.tasks.RequestEngine.Callback;
import app.history.tasks.RequestEngine.SuccessCallback;
import app.dashboard.viewmodel.AppContext;
import app.util.ImageUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.alttaxishared.fragments.ServiceProblemRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.KnownDamagesView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public abstract class BaseFinishActivity extends BaseSelneRiaActivity
{
    /**
     * Request codes that tell the two DescribeActivity flows apart in onActivityResult: 705 for a
     * new problem opened by openDescribe, 706 for editing a problem tapped in the list.
     */
    private static final int REQUEST_CONDITION = 705;
    private static final int REQUEST_PROBLEM = 706;

    private ServiceProblemRecyclerFragment problemsFragment;
    private TextView nameView;
    private TextView inactiveView;
    private TextView infoView;
    private Button addProblemButton;
    private KnownDamagesView knownDamagesView;
    private CheckBox confirmCheckBox;
    private Button actionButton;
    private View marginView;
    private ViewGroup actionContainer;
    private TextView descriptionView;
    private ProgressLayout progressLayout;

    /**
     * Order being finished. It is set in setupContent, replaced by onServiceOrders when a copy
     * with the same id arrives, and saved and restored under "ORDER_KEY". Most views and every
     * server call read its id or its object.
     */
    protected ClientServiceOrder order;

    @Override
    protected boolean usesObjData()
    {
        return true;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        // Saved state wins over the intent, so a recreated activity keeps the latest copy of the
        // order rather than the one it was launched with. This must run before initViews, which
        // dereferences order throughout.
        order = (ClientServiceOrder) (savedInstanceState != null ? savedInstanceState
                .getSerializable("ORDER_KEY") : getIntent().getSerializableExtra("ORDER_KEY"));

        setContentView(R.layout.activity_finish);
        initViews();
    }

    @Override
    protected BaseController createTripManager()
    {
        // getTripManager below casts the manager back to ServiceOrderController, which holds only
        // because this factory creates that type.
        return new ServiceOrderController(this, this);
    }

    @Override
    protected ServiceOrderController getTripManager()
    {
        return (ServiceOrderController) super.getTripManager();
    }

    @Override
    public void onServiceOrders(ClientServiceOrderList orders)
    {
        // Orders are matched by id alone, and the first match replaces the held order and reloads
        // the fragment with its existing problems. When no order matches, nothing changes.
        for (ClientServiceOrder current : orders)
        {
            if (current.getId() == order.getId())
            {
                order = current;
                problemsFragment.setProblems(order.getExistingProblemsOnly());
                break;
            }
        }
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return progressLayout;
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        // Overlays are hosted in the progress layout, so it must already have been found by
        // initViews before any overlay is shown.
        return getProgressLayout();
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean newObjects)
    {
        super.onSelneRiaDataReady(extendedData, newObjects);
        // With known damages enabled, the list for the order's object is fetched under the key
        // "get_known_damages_action", and onFinished releases that key after both success and
        // error. Otherwise the extra-info view gets a 16 dp top margin; this is the same case in
        // which initViews hid the known-damages view.
        if (hasKnownDamages())
        {
            showLoading("get_known_damages_action");
            SelneRiaEngine.getKnownDamages(order.getObj().ObjId, new Callback<KnownDamageList>()
            {
                @Override
                public void onSuccess(KnownDamageList response)
                {
                    knownDamagesView.setKnownDamages(response);
                }

                @Override
                public void onError(int error)
                {
                    showMessage(error);
                }

                @Override
                public void onFinished()
                {
                    hideLoading("get_known_damages_action");
                }
            });
        }
        else
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    marginView.getLayoutParams();
            layoutParams.topMargin = (int) DisplayUtils.dpToPx(16.0F, this);
            marginView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> shipmentStatuses)
    {
        super.showShipmentStatusToasts(shipmentStatuses);

        // set the label showing that the object is inactive
        for (pl.cysavo.pda.android.shared.data.ClientObjDataExtended status : shipmentStatuses)
        {
            // Only the entry for this order's object updates the inactive label, and the first
            // match wins. initViews first set this label from order.inactivate(), and this
            // overrides it with the status reported by the server.
            if (status.ObjId == order.getObj().ObjId)
            {
                inactiveView.setVisibility(status.isInactiveForService() ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }

    /**
     * Decides both whether the known-damages view is shown and whether they are fetched once the
     * data is ready.
     */
    protected abstract boolean hasKnownDamages();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
    {
        // Cancelled results and unrecognised request codes go to the base class unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CONDITION)
            {
                final ConditionState condition = (ConditionState)
                        intent.getSerializableExtra("CONDITION_STATE_RESULT_KEY");
                // When the describe screen returned photo paths, the files are loaded into base64
                // before submitting, with progress shown during the load. Without paths, the
                // condition is submitted with whatever Photos it already carries.
                if (condition.PhotoPaths != null)
                {
                    PhotoLoadTask photoLoadTask = new PhotoLoadTask(new PhotoLoadTask.Listener()
                    {
                        @Override
                        public void onLoadStarted()
                        {
                            showProgress();
                        }

                        @Override
                        public void onPhotosLoaded(ArrayList<PhotoData> photos)
                        {
                            // If the activity is already finishing when loading ends, the result
                            // is dropped and nothing is submitted.
                            if (isFinishing())
                            {
                                return;
                            }
                            // Photos is replaced rather than appended to, and the strings keep the
                            // order of the list that PhotoLoadTask returns.
                            condition.Photos = new ArrayList<>();
                            for (int i = 0; i < photos.size(); i++)
                            {
                                PhotoData photoData = photos.get(i);
                                condition.Photos.add(photoData.photoBase64);
                            }

                            hideProgress();
                            submitCondition(condition);
                        }
                    });
                    photoLoadTask.execute(condition.PhotoPaths);
                }
                else
                {
                    submitCondition(condition);
                }
            }
            else if (requestCode == REQUEST_PROBLEM)
            {
                // The edit is applied only after the engine's user-ready callback fires.
                runWhenReady(new SelneRiaEngine.UserReadyCallback()
                {
                    @Override
                    public void onReady()
                    {
                        // extras is the Pair placed in the launch params by onItemClick: on the
                        // left is the order id, on the right is the edited problem. The copy that
                        // comes back from the intent is the one mutated and sent.
                        final Pair<Long, ServiceProblem> extras = (Pair<Long, ServiceProblem>)
                                intent.getSerializableExtra("EXTRAS_KEY");
                        ConditionState condition = (ConditionState)
                                intent.getSerializableExtra("CONDITION_STATE_RESULT_KEY");

                        // mark the problem as non-existent or update its description
                        if (condition.ProblemDoesNotExist)
                        {
                            extras.getR().status = ServiceProblem.ServiceProblemStatus.DoesNotExist.getValue();
                        }
                        else
                        {
                            extras.getR().description = condition.Comment;
                        }

                        // The edit flow pre-downloads the problem's existing photos to local paths
                        // (see loadPhotos). Photos the user kept therefore come back here as paths
                        // and are re-encoded, and photos_base64 is replaced as a whole. Null paths
                        // become an empty list so the update takes the same route.
                        ArrayList<String> photos = condition.PhotoPaths != null ? condition.PhotoPaths :
                                new ArrayList<String>();
                        uploadPhotos(photos, new SuccessCallback<ArrayList<String>>()
                        {
                            @Override
                            public void onSuccess(ArrayList<String> uploadedPhotos)
                            {
                                extras.getR().photos_base64 = uploadedPhotos;
                                // No callback is passed, so the outcome of the update is not
                                // handled here.
                                getTripManager().updateProblem(extras.getL(), extras.getR(), null);
                            }
                        });
                    }
                });
            }
            else
            {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu_add_problem item is handled by the toolbar listener set up in initToolbar.
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // setupContent already read this same key. This assignment replaces the order with the
        // saved copy after onCreate.
        order = (ClientServiceOrder) savedInstanceState.getSerializable("ORDER_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The order is written before super so it is part of the bundle the framework keeps.
        outState.putSerializable("ORDER_KEY", order);
        super.onSaveInstanceState(outState);
    }

    private void submitCondition(final ConditionState condition)
    {
        runWhenReady(new SelneRiaEngine.UserReadyCallback()
        {
            @Override
            public void onReady()
            {
                // A redirected report becomes a new known damage for the object, with status
                // Active and visible_for_users false. Any other report becomes a new
                // ServiceProblem with status New, added to this order's id. Both carry the comment
                // and the base64 photos.
                if (condition.RedirectProblemToFleetManager)
                {
                    KnownDamage damage = new KnownDamage();
                    // Both kinds of record are keyed by the current user's server id together with
                    // the object id.
                    damage.setObjId(AppContext.getInstance().getUser().ServerId, order.getObj().ObjId);
                    damage.vehicle_element = condition.VehicleElementType.getValue();
                    damage.status = KnownDamage.KnownDamagesStatus.Active.getValue();
                    damage.description = condition.Comment;
                    damage.visible_for_users = false;
                    damage.photos_base64 = condition.Photos;
                    getTripManager().addKnownDamage(damage, null);
                }
                else
                {
                    ServiceProblem problem = new ServiceProblem();
                    problem.status = ServiceProblem.ServiceProblemStatus.New.getValue();
                    problem.setObjId(AppContext.getInstance().getUser().ServerId, order.getObj().ObjId);
                    problem.description = condition.Comment;
                    problem.problem_type = condition.ProblemType.getValue();
                    problem.photos_base64 = condition.Photos;
                    getTripManager().addProblem(order.getId(), problem, null);
                }
            }
        });
    }

    private void initViews()
    {
        // The fragment is set up first, and like the rest it needs order and the already-inflated
        // layout.
        initProblemsFragment();
        initToolbar();

        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        knownDamagesView = (KnownDamagesView) findViewById(R.id.known_damages_view);
        // Uses the same hasKnownDamages flag that decides the fetch in onSelneRiaDataReady.
        knownDamagesView.setVisibility(hasKnownDamages() ? View.VISIBLE : View.GONE);

        inactiveView = (TextView) findViewById(R.id.inactive_text);
        nameView = (TextView) findViewById(R.id.name_text);
        // With the default getNameSuffix returning null, only the object name is shown.
        nameView.setText(order.getObj().ObjName + (getNameSuffix() != null ? getNameSuffix() : ""));
        infoView = (TextView) findViewById(R.id.info_text);
        infoView.setVisibility(isProblemEditable() ? View.VISIBLE : View.GONE);
        inactiveView.setVisibility(order.inactivate() ? View.VISIBLE : View.GONE);

        actionContainer = (ViewGroup) findViewById(R.id.action_container);
        // The inactivation action is offered only when the subclass enables it and the order
        // reports inactivate() as true.
        actionContainer.setVisibility(isInactivationEnabled() &&
                order.inactivate() ? View.VISIBLE : View.GONE);
        confirmCheckBox = (CheckBox) findViewById(R.id.confirm_checkbox);
        // The checkbox drives the enabled state of the action button. actionButton is assigned
        // further down, which works because the listener only reads it on a later check change.
        // The initial enabled state comes from the layout.
        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                actionButton.setEnabled(isChecked);
            }
        });
        addProblemButton = (Button) findViewById(R.id.add_problem_button);
        addProblemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDescribe();
            }
        });

        marginView = findViewById(R.id.extra_info);
        marginView.setVisibility(isExtraInfoVisible() ? View.VISIBLE : View.GONE);

        // set up the action button
        actionButton = (Button) findViewById(R.id.action_button);
        // A resource id above zero means the subclass supplies a label, and 0 or below hides the
        // button. The click listener is attached either way.
        if (getActionTextResId() > 0)
        {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getActionTextResId());
        }
        else
        {
            actionButton.setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onActionClicked();
            }
        });

        // set up the description
        descriptionView = (TextView) findViewById(R.id.description_text);
        descriptionView.setText(getDescriptionResId());
    }

    private void initProblemsFragment()
    {
        // The null guard makes repeated calls reuse the fragment. The fragment is looked up in the
        // inflated layout, so setContentView must come first. Selection follows isProblemEditable,
        // while swipe and undo are both off, which leaves the swap, remove and selection callbacks
        // empty.
        if (problemsFragment == null)
        {
            problemsFragment = (ServiceProblemRecyclerFragment) getSupportFragmentManager().
                    findFragmentById(R.id.problems_fragment);
            problemsFragment.setSelectable(isProblemEditable());
            problemsFragment.setSwipeEnabled(false);
            problemsFragment.setProblems(order.getExistingProblemsOnly());
            problemsFragment.setItemListener(new UndoableListAdapter.ItemListener<ServiceProblem>()
            {
                @Override
                public void onItemSwapped(ServiceProblem swappedObject, ServiceProblem oldIndex)
                {
                }

                @Override
                public void onItemRemoved(UndoableListAdapter.UndoableViewHolder<ServiceProblem>
                                                  holder, ServiceProblem removedObject, int position)
                {
                }

                @Override
                public boolean isUndoEnabled()
                {
                    return false;
                }

                @Override
                public void onItemClick(UndoableListAdapter.UndoableViewHolder<ServiceProblem> holder,
                                        final ServiceProblem obj, int action)
                {
                    // action 1: edit, 2: mark solved, 3: mark new
                    if (action == 1)
                    {
                        // The edit flow prefills DescribeActivity with the problem's type and
                        // description, turns off the redirect to the fleet manager, sets
                        // problemDoesNotExist, and passes the order id and problem as extras.
                        // These extras come back under REQUEST_PROBLEM.
                        ObjStateQuestion stateQuestion = new ObjStateQuestion();
                        stateQuestion.SupportsPhoto = true;
                        stateQuestion.SupportsComment = true;

                        final DescribeActivity.LaunchParams params = new DescribeActivity
                                .LaunchParams(new ConditionState(), stateQuestion);
                        params.redirectToFleetManager = false;
                        params.problemDoesNotExist = true;
                        params.extras = new Pair<>(order.getId(), obj);
                        params.initialState.ProblemType = ServiceProblem.ServiceProblemType
                                .from(obj.problem_type);
                        params.initialState.Comment = obj.description;

                        // When the problem already has photos, they are downloaded and saved to
                        // local files first. DescribeActivity is then launched only after every
                        // download has ended, so it receives file paths rather than URLs.
                        if (obj.getPhotoUrls() != null && obj.getPhotoUrls().size() > 0)
                        {
                            loadPhotos(obj.getPhotoUrls(), new SuccessCallback
                                    <ArrayList<String>>()
                            {
                                @Override
                                public void onSuccess(ArrayList<String> result)
                                {
                                    params.initialState.PhotoPaths = result;
                                    DescribeActivity.start(BaseFinishActivity.this,
                                            REQUEST_PROBLEM,
                                            obj.getTypeDescription(BaseFinishActivity.this),
                                            order.getObj().ObjName, getString(R.string.describe_button), params);
                                }
                            });
                        }
                        else
                        {
                            DescribeActivity.start(BaseFinishActivity.this, REQUEST_PROBLEM,
                                    obj.getTypeDescription(BaseFinishActivity.this),
                                    order.getObj().ObjName, getString(R.string.describe_button), params);
                        }
                    }
                    else if (action == 2)
                    {
                        // Both status changes address the problem by its id within this order, and
                        // neither passes a callback.
                        getTripManager().markProblemSolved(order.getId(), obj.id, null);
                    }
                    else if (action == 3)
                    {
                        getTripManager().markProblemNew(order.getId(), obj.id, null);
                    }
                }

                @Override
                public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder<ServiceProblem>
                                                       holder, ServiceProblem oldObj, ServiceProblem newObj)
                {
                }
            });
        }
    }

    /**
     * The left of the pair counts downloads still outstanding, and the right collects saved file
     * paths. Every call decrements the counter, and a failed download (null bitmap) just adds no
     * path. For example, with three URLs of which one fails, the counter goes 3 to 2 to 1 to 0 and
     * the callback receives two paths. The paths are in completion order, not URL order.
     */
    private void savePhoto(Bitmap bitmap, String filename, Pair<Integer, ArrayList<String>>
            pair, SuccessCallback<ArrayList<String>> callback)
    {
        pair.setL(pair.getL() - 1);
        if (bitmap != null)
        {
            String path = buildPhotoPath(filename);
            BitmapUtils.saveToFile(bitmap, path);
            pair.getR().add(path);
        }
        if (pair.getL() == 0)
        {
            hideLoading("get_photos_action");
            callback.onSuccess(pair.getR());
        }
    }

    private String buildPhotoPath(String filename)
    {
        return ImageUtils.createImageFile(this, filename, false);
    }

    private void loadPhotos(ArrayList<String> photos, final SuccessCallback<ArrayList<String>> callback)
    {
        // The counter starts at the number of URLs, and a success names its file from the counter
        // before it is decremented. For example, with three URLs the first download to finish
        // saves "3.jpeg" and the next saves "2.jpeg". Callers pass only non-empty lists, because
        // the callback fires only when the counter reaches zero.
        final Pair<Integer, ArrayList<String>> pair = new Pair<>(photos.size(), new ArrayList<String>());
        showLoading("get_photos_action");
        for (final String photoUrl : photos)
        {
            SelneRiaEngine.getImage(photoUrl, new Callback<Bitmap>()
            {
                @Override
                public void onSuccess(Bitmap response)
                {
                    savePhoto(response, pair.getL() + ".jpeg", pair, callback);
                }

                @Override
                public void onError(int error)
                {
                    savePhoto(null, null, pair, callback);
                }

                @Override
                public void onFinished()
                {
                }
            });
        }
    }

    private void uploadPhotos(ArrayList<String> photos, final SuccessCallback<ArrayList<String>>
            callback)
    {
        // Reads the local files into base64 strings through PhotoLoadTask, hides progress, then
        // hands the strings to the callback in the task's order.
        PhotoLoadTask photoLoadTask = new PhotoLoadTask(new PhotoLoadTask.Listener()
        {
            @Override
            public void onLoadStarted()
            {
                showProgress();
            }

            @Override
            public void onPhotosLoaded(ArrayList<PhotoData> photos)
            {
                hideProgress();
                ArrayList<String> uploadedPhotos = new ArrayList<>();
                for (PhotoData photoData : photos)
                {
                    uploadedPhotos.add(photoData.photoBase64);
                }
                callback.onSuccess(uploadedPhotos);
            }
        });

        photoLoadTask.execute(photos);
    }

    private void initToolbar()
    {
        // The title comes from the subclass, and the navigation icon acts as back. Only
        // menu_add_problem does anything, but every item click is reported as handled.
        createToolbar(R.id.toolbar, getString(getTitleResId()), null, getToolbarNavigationIcon(),
                true, new Toolbar.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        if (item.getItemId() == R.id.menu_add_problem)
                        {
                            openDescribe();
                        }
                        return true;
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });
    }

    private void openDescribe()
    {
        // The new-problem flow presets the redirect to the fleet manager and shows the damage
        // types. Its result arrives under REQUEST_CONDITION and goes to submitCondition.
        ObjStateQuestion stateQuestion = new ObjStateQuestion();
        stateQuestion.SupportsPhoto = true;
        stateQuestion.SupportsComment = true;

        final DescribeActivity.LaunchParams params = new DescribeActivity
                .LaunchParams(new ConditionState(), stateQuestion);
        params.redirectToFleetManager = true;
        params.showDamageTypes = true;

        DescribeActivity.start(BaseFinishActivity.this, REQUEST_CONDITION, getString(R.string.new_problem),
                order.getObj().ObjName, getString(R.string.describe_button), params);
    }

    /**
     * Launches a subclass for a result with the caller's request code, adding the rent extras and
     * the order under "ORDER_KEY", which setupContent reads back.
     */
    public static void start(Activity activity, Class<? extends BaseFinishActivity> clazz, int request,
                             ClientServiceOrder order, RentData rentData)
    {
        Intent intent = new Intent(activity, clazz);
        putRentExtras(intent, rentData, order.getObj(), null);
        intent.putExtra("ORDER_KEY", order);

        activity.startActivityForResult(intent, request);
    }

    protected abstract boolean isInactivationEnabled();

    protected abstract int getTitleResId();

    protected abstract int getDescriptionResId();

    protected abstract int getActionTextResId();

    protected abstract boolean isExtraInfoVisible();

    protected abstract void onActionClicked();

    protected abstract boolean isProblemEditable();

    /**
     * Default returns no suffix, and subclasses may override it to append text to the object name.
     */
    protected String getNameSuffix()
    {
        return null;
    }
}
