/*
 * Shows an object's image and its name. The image is cropped to fill and has square corners.
 * setObj stores the object and rebinds both child views.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class ClientObjView extends LinearLayout {

    private ClientObjDataExtended obj;

    private ObjImageView image;
    private TextView nameText;

    public ClientObjView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View content = inflate(getContext(), R.layout.view_client_obj, null);

        image = content.findViewById(R.id.clientObjImageView);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setCornerRadius(0);

        nameText = content.findViewById(R.id.clientObjNameTextView);

        addView(content);

        // Binds the stored object, which is still null at construction, so the image starts out
        // with null data.
        updateView(this.obj);
    }

    private void updateView(ClientObjDataExtended obj) {
        image.setData(obj);

        // With a null object the name text keeps its previous value instead of being cleared.
        if (obj != null) {
            nameText.setText(obj.ObjName);
        }
    }

    public void setObj(ClientObjDataExtended obj) {
        this.obj = obj;

        updateView(this.obj);
    }
}
