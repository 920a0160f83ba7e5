package selneria.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.services.LoopServiceBase;

public class SelneRiaViewModelFactory implements ViewModelProvider.Factory {
   private List<? extends Class<? extends LoopServiceBase>> serviceClasses;

   public SelneRiaViewModelFactory(List<? extends Class<? extends LoopServiceBase>> serviceClasses) {
      this.serviceClasses = serviceClasses;
   }

   /**
    * Ignores modelClass and always builds SelneRiaViewModel, so requesting any other type fails
    * with a ClassCastException at the caller.
    */
   public <T extends ViewModel> T create(Class<T> modelClass) {
      return (T) new SelneRiaViewModel(this.serviceClasses);
   }
}
