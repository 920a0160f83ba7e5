/*
 * Reads the coffee type sent by the launching screen and makes it available to subclasses,
 * alongside the object id that ObjectProgressActivity handles. The static launcher builds the
 * intent, putting the coffee type and object id under the same keys that setupContent and the
 * parent class read back. getCoffeeType works only after setupContent has run.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;

public abstract class CoffeeActivity extends ObjectProgressActivity {

    private CoffeeType coffeeType;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // If the extra is missing, Espresso's value is used. If fromValue yields null, the check
        // below throws here instead of letting the null spread.
        CoffeeType coffeeType = CoffeeType.fromValue(getIntent().getIntExtra("COFFEE_TYPE_KEY", CoffeeType.Espresso.getValue()));
        Intrinsics.checkNotNullExpressionValue(coffeeType, "CoffeeType.fromValue(int…ffeeType.Espresso.value))");
        this.coffeeType = coffeeType;
    }

    protected final CoffeeType getCoffeeType() {
        CoffeeType coffeeType = this.coffeeType;
        if (coffeeType != null) {
            return coffeeType;
        }
        // Until setupContent assigns the field, this accessor throws instead of returning null.
        Intrinsics.throwUninitializedPropertyAccessException("coffeeType");
        throw null;
    }

    public static final class Launcher {

        private Launcher() {
        }

        public final void start(Activity fromActivity, Class<? extends CoffeeActivity> cls, int objId, int coffeeType) {
            Intrinsics.checkNotNullParameter(fromActivity, "fromActivity");
            Intrinsics.checkNotNullParameter(cls, "cls");
            // The generation screen is refused because it needs coffee parameters that this
            // launcher cannot put in the intent.
            if (Intrinsics.areEqual(cls.getName(), CoffeeGenerationActivity.class.getName())) {
                throw new RuntimeException("CoffeeGenerationActivity must not be called without coffeeParameters");
            }
            Intent intent = new Intent(fromActivity, cls);
            intent.putExtra("COFFEE_TYPE_KEY", coffeeType);
            intent.putExtra("OBJ_ID_KEY", objId);
            fromActivity.startActivity(intent);
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Launcher launcher = new Launcher(null);
}
