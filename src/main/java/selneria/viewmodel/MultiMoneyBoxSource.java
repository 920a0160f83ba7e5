/*
 * Wraps SelneRiaRepository.instance.getMoneyBox() as a function with no arguments. The shared
 * INSTANCE is the lazy initializer behind multiMoneyBox(), so the repository call happens once per
 * view model.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

final class MultiMoneyBoxSource extends Lambda<LiveData<MultiMoneyBox>> implements Function0<LiveData<MultiMoneyBox>> {
   public static final MultiMoneyBoxSource INSTANCE = new MultiMoneyBoxSource();

   MultiMoneyBoxSource() {
      super(0);
   }

   public final LiveData<MultiMoneyBox> invoke() {
      return SelneRiaRepository.instance.getMoneyBox();
   }
}
