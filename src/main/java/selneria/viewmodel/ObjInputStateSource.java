/*
 * Wraps SelneRiaRepository.instance.getInputStates() as a Kotlin function with no arguments.
 * SelneRiaViewModel wraps the shared INSTANCE in lazy, so getInputStates() runs only when that
 * lazy value is first read.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.shared.data.ObjInputStateData;

final class ObjInputStateSource extends Lambda<LiveData<List<ObjInputStateData>>> implements Function0<LiveData<List<ObjInputStateData>>> {
   public static final ObjInputStateSource INSTANCE = new ObjInputStateSource();

   ObjInputStateSource() {
      super(0);
   }

   public final LiveData<List<ObjInputStateData>> invoke() {
      return SelneRiaRepository.instance.getInputStates();
   }
}
