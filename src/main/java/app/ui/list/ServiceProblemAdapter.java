/*
 * Binds ServiceProblem items into rows of an undoable list. Each row shows either the first photo,
 * loaded with Picasso, or a placeholder with the item's default icon, along with the type text and
 * a description that is hidden when empty. A solved checkbox and an action button appear only in
 * editable mode. Row actions go back through the item callback as codes: 1 for the action button,
 * 2 for checked and 3 for unchecked. Tapping the photo opens the photo grid with all of the item's
 * URLs.
 */
package app.ui.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter;
import pl.cysavo.pda.android.alttaxishared.activities.PhotoStaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;

public class ServiceProblemAdapter extends UndoableListAdapter<ServiceProblem> {

    /**
     * Read when each view holder is created. Existing holders set their checkbox and button
     * visibility only in their constructor, so setEditable affects only holders built afterward.
     */
    private boolean editable = false;

    public ServiceProblemAdapter(FragmentActivity activity, List<ServiceProblem> items, boolean editable, ItemListener itemListener) {
        super(activity, items, false, itemListener);
        this.editable = editable;
    }

    @Override
    protected int getLayoutId(int viewType)
    {
        return R.layout.serviceProblemItem;
    }

    @Override
    protected UndoableViewHolder<ServiceProblem> createViewHolder(Context context, View itemView, ItemCallback<ServiceProblem> callback, int type) {
        return new ServiceProblemViewHolder(context, itemView, 100, editable, callback);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public static class ServiceProblemViewHolder extends UndoableViewHolder<ServiceProblem> {

        protected LinearLayout rootLayout;
        protected ViewGroup noPhotoPlaceholder;
        protected ImageView defaultIcon;
        protected RoundedImageView photoView;
        protected TextView typeText;
        protected TextView descriptionText;
        protected CheckBox solvedCheckBox;
        protected Button actionButton;

        private boolean suppressCheckEvents = false;

        public ServiceProblemViewHolder(Context context, View itemView, long itemId, boolean editable, ItemCallback<ServiceProblem> callback) {
            super(context, itemView, false, itemId, callback);

            rootLayout = itemView.findViewById(R.id.rootLayout);

            noPhotoPlaceholder = itemView.findViewById(R.id.noPhotoPlaceholder);
            defaultIcon = itemView.findViewById(R.id.defaultIcon);

            photoView = itemView.findViewById(R.id.photoView);
            // Reads typeText and item when clicked rather than at construction, so it uses the
            // currently bound item. The context must be an Activity, or the cast throws.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoStaggeredGridActivity.startPhotoGrid((Activity)context,
                            typeText.getText().toString(),
                            item.getPhotoUrls(),
                            2);
                }
            });

            typeText = itemView.findViewById(R.id.typeText);
            descriptionText = itemView.findViewById(R.id.descriptionText);

            solvedCheckBox = itemView.findViewById(R.id.solvedCheckBox);
            solvedCheckBox.setVisibility(editable ? View.VISIBLE : View.GONE);
            solvedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    // Without this guard, bindContent's setChecked would report a 2 or 3 as if the
                    // user had tapped.
                    if(!suppressCheckEvents)
                        callback.onItemClick(ServiceProblemViewHolder.this, item, isChecked ? 2 : 3);
                }
            });

            actionButton = itemView.findViewById(R.id.actionButton);
            actionButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onItemClick(ServiceProblemViewHolder.this, item, 1);
                }
            });
        }

        @Override
        public View getPrimaryView() {
            return rootLayout;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.Standard;
        }

        @Override
        protected int getUndoMessageId() {
            return R.string.serviceProblemUndoMessage;
        }

        @Override
        protected String getTransitionKey(ServiceProblem item) {
            // The transition key is the item's id as a string, or null when there is no item.
            return item != null ? Long.toString(item.getId()) : null;
        }

        @Override
        protected void bindContent(ServiceProblem item) {

            // A null item leaves the row showing whatever it was last bound to.
            if(item == null)
                return;

            // Only the first URL is shown in the row; the others are visible only in the photo
            // grid.
            if(item.getPhotoUrls().size() > 0) {
                photoView.setVisibility(View.VISIBLE);
                noPhotoPlaceholder.setVisibility(View.GONE);

                Picasso.get()
                        .load(item.getPhotoUrls().get(0))
                        .into(photoView);
            }
            else {
                photoView.setVisibility(View.GONE);
                noPhotoPlaceholder.setVisibility(View.VISIBLE);

                defaultIcon.setImageResource(item.getDefaultDrawableResId());
            }

            // Suppress the listener while the checkbox reflects the bound item
            suppressCheckEvents = true;
            solvedCheckBox.setChecked(item.isSolved());
            suppressCheckEvents = false;

            typeText.setText(item.getTypeDescription(context));

            descriptionText.setText(item.description);
            // Hidden when the description is null or empty.
            descriptionText.setVisibility(!TextUtils.isEmpty(item.description) ? View.VISIBLE : View.GONE);
        }
    }
}
