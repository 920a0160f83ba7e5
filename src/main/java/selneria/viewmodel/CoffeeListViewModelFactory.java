/*
 * Lets ViewModelProvider build a CoffeeListViewModel with a repository that is given once to the
 * factory and passed to each new instance.
 */
package selneria.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import app.coffee.CoffeeRepository;

public final class CoffeeListViewModelFactory implements ViewModelProvider.Factory {
    private final CoffeeRepository repository;

    public CoffeeListViewModelFactory(CoffeeRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");

        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // modelClass is only null-checked; a CoffeeListViewModel is returned for any requested
        // class through an unchecked cast.
        return (T) new CoffeeListViewModel(this.repository);
    }
}
