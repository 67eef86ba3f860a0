package de.rendavia.mticket.buyticket.category

import dagger.Binds
import dagger.Module
import de.rendavia.mticket.buyticket.productlist.FillCategoryTreeWithProductsUseCase
import de.rendavia.mticket.buyticket.productlist.FillCategoryTreeWithProductsUseCaseImpl

/** The category tree: where it is read from, and the use case that fills it with products. */
@Module
interface CategoryModule {

    @Binds
    fun categoryRepository(impl: CategoryRepositoryImpl): CategoryRepository

    @Binds
    fun fillCategoryTreeWithProductsUseCase(impl: FillCategoryTreeWithProductsUseCaseImpl): FillCategoryTreeWithProductsUseCase
}
