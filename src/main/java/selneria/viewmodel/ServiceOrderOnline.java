package selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import f.b.a.c.Function;
import j.b0.c.Function0;
import j.b0.d.Lambda;

import app.combo.repository.ComboRepository;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

/**
 * Lazy source for the service-order online flag. It maps the repository's online info through
 * ServiceOrderOnlineMapper.
 */
final class ServiceOrderOnline extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
   public static final ServiceOrderOnline INSTANCE = new ServiceOrderOnline();

   ServiceOrderOnline() {
      super(0);
   }

   public final LiveData<Boolean> g() {
      return Transformations.a(ComboRepository.instance.observeOnlineDataInfo(OnlineDataInfo.DataTypes.ServiceOrder), (Function)ServiceOrderOnlineMapper.INSTANCE);
   }
}
