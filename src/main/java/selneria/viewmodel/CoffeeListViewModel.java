/*
 * Exposes the repository's coffee list as LiveData, fetched once when the view model is built,
 * plus a progress LiveData that starts without a value.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.coffee.CoffeeRepository;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;

public final class CoffeeListViewModel extends ViewModel {
    private final LiveData<List<CoffeeData>> coffeeList;
    private final MutableLiveData<Integer> progress;

    public CoffeeListViewModel(CoffeeRepository coffeeRepository) {
        Intrinsics.checkNotNullParameter(coffeeRepository, "coffeeRepository");

        // The repository is queried only here, so every observer shares this one LiveData for the
        // view model's lifetime.
        this.coffeeList = coffeeRepository.loadCoffees();
        this.progress = new MutableLiveData<>();
    }


    public final MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public final LiveData<List<CoffeeData>> getCoffeeList() { return this.coffeeList; }

}
