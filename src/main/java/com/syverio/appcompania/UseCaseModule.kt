package com.syverio.appcompania

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import unnamed.OrderFormRepository
import unnamed.SetLocalOrderFormIdUseCase
import unnamed.UpdateProfileUseCase

/** The use cases Hilt hands to the view models it builds (@HiltViewModel), each over the local order form. */
@Module
@InstallIn(SingletonComponent::class)
object UseCaseModule {
    @Provides
    fun updateProfileUseCase(): UpdateProfileUseCase = UpdateProfileUseCase(OrderFormRepository())

    @Provides
    fun setLocalOrderFormIdUseCase(): SetLocalOrderFormIdUseCase = SetLocalOrderFormIdUseCase(OrderFormRepository())
}
