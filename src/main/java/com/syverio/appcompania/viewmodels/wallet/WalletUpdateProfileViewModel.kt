/*
 * Exposes the injected GetNumberCellPhoneUseCase and adds no other members to BaseViewModel2.
 */
package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import unnamed.BaseViewModel2
import unnamed.GetNumberCellPhoneUseCase

class WalletUpdateProfileViewModel(app: Application , val getNumberCellPhoneUseCase: GetNumberCellPhoneUseCase) : BaseViewModel2(app) {

}
