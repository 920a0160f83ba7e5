/*
 * Runs the service-order workflow against SelneRiaEngine: starting an order opens a reservation
 * for its object, and finishing one closes the object, ends the order and then ends the rent. Each
 * step chains to the next only inside the previous step's success handler, and a failed rent step
 * triggers a compensating call that puts the order back. Problem and known-damage edits are single
 * calls whose server results go into SelneRiaRepository and are confirmed with a toast. Each
 * SelneRiaEngine action shows a loading indicator under its own key and hides it under the same
 * key when the last step of its chain ends.
 */
package app.controller;

import android.widget.Toast;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ObjectCommands;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import app.objfilter.ObjIdFilter;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DialogUtils;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;

public final class ServiceOrderController extends DataLoaderBase {

	public ServiceOrderController(BaseSelneRiaActivity activity, BaseView listener) {
		super(activity, listener);
	}

	@Override
	protected boolean usesServiceOrders(boolean flag) {
		// Service orders are used only when the flag is false and the application has service mode
		// enabled; with the flag set this controller never asks for them.
		return !flag && SelneRiaApplication.getInstance().isServiceModeEnabled();
	}

	/**
	 * Ends the order, then ends the rent. The loading key is hidden at the end of whichever branch
	 * finishes last rather than in the outer onFinished, because a successful end leads on to
	 * another request.
	 */
	private void finishOrder(final ClientServiceOrder order, final RentData rentData, final BaseController.BaseResultCallback<RentData> callback) {
		getView().showLoading("finish_order_action");
		SelneRiaEngine.endServiceOrder(order.getId(), order.activate(), new RequestEngine.Callback<ServiceOrder>() {

			@Override
			public void onError(int errorCode) {
				handleError(errorCode);
				if (callback != null) {
					callback.onError(errorCode);
				}
				getView().hideLoading("finish_order_action");
			}

			@Override
			public void onSuccess(ServiceOrder result) {
				// The ended order is stored before the rent step, so the repository holds it even
				// if that step fails and the revert runs.
				SelneRiaRepository.saveServiceOrder(result);

				// odpal: zakoncz usage na tej rejestracji
				RequestEngine.Callback<RentData> nextCallback = new RequestEngine.Callback<RentData>() {

					@Override
					public void onError(final int errorCode) {
						// jesli nie udalo sie zakonczyc, cofnij serwis
						SelneRiaEngine.startServiceOrder(order.getId(), new RequestEngine.Callback<ServiceOrder>() {
							@Override
							public void onError(int revertErrorCode) {
								handleError(revertErrorCode);
								if (callback != null) {
									callback.onError(revertErrorCode);
								}
							}
							@Override
							public void onFinished() {
								// The original rent error is reported here, after the revert
								// attempt; if the revert itself failed, the callback has already
								// received the revert error, so it can see two onError calls.
								handleError(errorCode);
								if (callback != null) {
									callback.onError(errorCode);
								}
								getView().hideLoading("finish_order_action");
							}
							@Override
							public void onSuccess(ServiceOrder result) {
								SelneRiaRepository.saveServiceOrder(result);
							}
						});

					}

					@Override
					public void onSuccess(RentData result) {
						if (callback != null) {
							callback.onSuccess(result);
						}
						getView().hideLoading("finish_order_action");
					}

					@Override
					public void onFinished() {

					}
				};

				// An active usage is stopped; anything else is cancelled as a reservation. Both
				// paths share nextCallback, so success and revert handling are the same.
				if (rentData.isActiveUsage()) {
					SelneRiaEngine.stopUsage(rentData.ShipmentId, null, null, true, order.activate(), nextCallback);
				} else {
					SelneRiaEngine.cancelReservation(rentData.ShipmentId, null, order.activate(), nextCallback);
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Dodaj uszkodzenie znane
	 */
	public final void addKnownDamage(final KnownDamage knownDamage, final BaseController.BaseResultCallback<KnownDamage> callback) {
		// A single request, so the loading indicator is hidden in onFinished; unlike problem
		// edits, the returned damage is not written to the repository.
		getView().showLoading("add_known_damage_action");
		SelneRiaEngine.reportKnownDamage(knownDamage, new RequestEngine.Callback<KnownDamage>() {

			@Override
			public void onError(int errorCode) {
				handleError(errorCode);
				if (callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public void onFinished() {
				getView().hideLoading("add_known_damage_action");
			}

			@Override
			public void onSuccess(KnownDamage result) {
				Toast.makeText(getActivity(), R.string.known_damage_added, Toast.LENGTH_LONG).show();

				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}

	/**
	 * Dodaj Awari do istniejącego zamówienia
	 */
	public final void addProblem(final long id, ServiceProblem problem, final BaseController.BaseResultCallback<ServiceProblem> callback) {
		getView().showLoading("add_problem_action");
		SelneRiaEngine.addServiceProblem(id, problem, new RequestEngine.Callback<ServiceProblem>() {

			@Override
			public void onError(int errorCode) {
				handleError(errorCode);
				if (callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public void onFinished() {
				getView().hideLoading("add_problem_action");
			}

			@Override
			public void onSuccess(ServiceProblem result) {
				// The returned problem is merged into the stored order with the given id, so the
				// local copy follows the server.
				SelneRiaRepository.updateServiceOrder(id, result);
				Toast.makeText(getActivity(), R.string.problem_added, Toast.LENGTH_LONG).show();

				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}

	/**
	 * Dialog kończący zlecenie serwisowe
	 */
	public final void showFinishDialog(final ClientServiceOrder order, final RentData rentData, final BaseController.BaseResultCallback<RentData> callback) {
		// The message names the order's object in two ResourceUtils forms and the confirm button
		// repeats one; cancelling does nothing and leaves the caller's callback uncalled.
		DialogUtils.showCustomTwoButtonDialog(getActivity(), getActivity().getString(R.string.finish_order_dialog_message, ResourceUtils.getObjectName(getActivity(), order.getObj(), 3, true, false), ResourceUtils.getObjectName(getActivity(), order.getObj(), 0, true, false)), order.getObj().ObjName, getActivity().getString(R.string.finish_order_dialog_confirm, ResourceUtils.getObjectName(getActivity(), order.getObj(), 3, true, false)), getActivity().getString(R.string.cancel), new DialogUtils.DialogListener() {

			@Override
			public void onNegative() {

			}

			@Override
			public void onPositive() {
				// jesli obiekt specjalny, zakoncz sam serwis
				if (ObjIdFilter.isSpecialObject(order.getObj())) {
					finishOrder(order, rentData, callback);
				} else {
					// jesli obiekt zwykly, najpierw go zamknij
					ObjectCommands.closeObject(getActivity(), getView().getPendingState(), rentData.ShipmentId, order.getObj(), null, true, true, false, new RequestEngine.Callback<Void>() {

						@Override
						public void onError(int errorCode) {
							if (getActivity().isFinishing()) {
								return;
							}

							// A close failure stops the chain, so the order is not ended; no
							// loading indicator is shown during the close, since finishOrder shows
							// its own.
							handleError(errorCode);
							if (callback != null) {
								callback.onError(errorCode);
							}
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(Void result) {
							// The order is ended only after the object has closed successfully.
							finishOrder(order, rentData, callback);
						}
					});
				}
			}
		});
	}

	/**
	 * Zaznacza awarię jako naprawioną
	 */
	public final void markProblemSolved(long id, long problemId, BaseController.BaseResultCallback<ServiceProblem> callback) {
		updateProblemStatus(id, problemId, ServiceProblem.ServiceProblemStatus.Solved, callback);
	}

	/**
	 * Przywraca awarii status nowej
	 */
	public final void markProblemNew(long id, long problemId, BaseController.BaseResultCallback<ServiceProblem> callback) {
		updateProblemStatus(id, problemId, ServiceProblem.ServiceProblemStatus.New, callback);
	}

	/**
	 * Shared by markProblemSolved and markProblemNew; the request carries only the problem id and
	 * status value and goes through the same updateServiceProblem call as updateProblem. Example:
	 * markProblemSolved(5, 9, cb) sends problem 9 with the Solved value for order 5.
	 */
	private void updateProblemStatus(final long id, long problemId, ServiceProblem.ServiceProblemStatus status, final BaseController.BaseResultCallback<ServiceProblem> callback) {
		// tworzymy pusty obiekt problemu, ustawiamy tylko status i id
		ServiceProblem problem = new ServiceProblem();
		problem.id = problemId;
		problem.status = status.getValue();
		getView().showLoading("update_problem_status_action");
		SelneRiaEngine.updateServiceProblem(id, problem, new RequestEngine.Callback<ServiceProblem>() {

			@Override
			public void onError(int errorCode) {
				handleError(errorCode);

				if (callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public void onFinished() {
				getView().hideLoading("update_problem_status_action");
			}

			@Override
			public void onSuccess(ServiceProblem result) {
				SelneRiaRepository.updateServiceOrder(id, result);

				Toast.makeText(getActivity(), R.string.problem_status_updated, Toast.LENGTH_LONG).show();

				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}

	/**
	 * Rozpoczyna zlecenie serwisowe
	 */
	public final void startOrder(final ClientServiceOrder order, final BaseController.BaseResultCallback<RentData> callback) {
		// Restarts the order on the server, then opens a reservation for its object; the loading
		// key is hidden when the reservation succeeds, when the restart fails, or after the reopen
		// attempt ends.
		getView().showLoading("start_order_action");
		SelneRiaEngine.restartServiceOrder(order.getId(), new RequestEngine.Callback<ServiceOrder>() {

			@Override
			public void onError(int errorCode) {
				// A restart failure goes straight to the callback without handleError, and no
				// reservation is tried.
				if (callback != null) {
					callback.onError(errorCode);
				}
				getView().hideLoading("start_order_action");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(ServiceOrder result) {
				SelneRiaRepository.saveServiceOrder(result);

				// odpal: rozpocznij usage na tej rejestracji
				ReservationData reservationData = new ReservationData(ReservationData.FareKinds.Standard, order.getObj().getObjId(), 0, 0, 0L, null, true, null, null);
				// The reservation carries this order's id, with the other fields fixed to defaults
				// and a Standard fare.
				reservationData.ServiceOrderId = order.getId();
				SelneRiaEngine.startReservation(reservationData, new RequestEngine.Callback<RentData>() {

					@Override
					public void onError(final int errorCode) {
						// jesli nie udalo sie zaczac, cofnij zlecenie i odpal callback
						SelneRiaEngine.reopenServiceOrder(order.getId(), new RequestEngine.Callback<ServiceOrder>() {
							@Override
							public void onError(int reopenErrorCode) {
								if (callback != null) {
									callback.onError(reopenErrorCode);
								}
							}

							@Override
							public void onFinished() {
								// The original reservation error is reported after the reopen
								// attempt ends; a failed reopen has already sent its own error, so
								// the callback can see two onError calls.
								if (callback != null) {
									callback.onError(errorCode);
								}
								getView().hideLoading("start_order_action");
							}

							@Override
							public void onSuccess(ServiceOrder result) {
								SelneRiaRepository.saveServiceOrder(result);
							}
						});
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(RentData result) {
						if (callback != null) {
							callback.onSuccess(result);
						}
						getView().hideLoading("start_order_action");
					}
				});
			}
		});
	}

	/**
	 * Aktualizuj istniejącą awarię
	 */
	public final void updateProblem(final long id, ServiceProblem problem, final BaseController.BaseResultCallback<ServiceProblem> callback) {
		getView().showLoading("update_problem_action");
		SelneRiaEngine.updateServiceProblem(id, problem, new RequestEngine.Callback<ServiceProblem>() {

			@Override
			public void onError(int errorCode) {
				handleError(errorCode);

				if (callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public void onFinished() {
				getView().hideLoading("update_problem_action");
			}

			@Override
			public void onSuccess(ServiceProblem result) {
				SelneRiaRepository.updateServiceOrder(id, result);

				Toast.makeText(getActivity(), R.string.problem_updated, Toast.LENGTH_LONG).show();

				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}
}
