/*
 * Registers with Kodein how to build the inspection feature's objects: the REST gateway,
 * converter, repository, DAO, expression parser and interactor, plus each screen's view model.
 * Plain collaborators use provider bindings, so every retrieval constructs a fresh object. View
 * models use factory bindings that take a screen-specific args value, which the caller passes at
 * retrieval. Constructor dependencies are filled by instance(), which Kodein resolves by parameter
 * type when the lambda runs, so bindings here may depend on each other in any declaration order.
 */
package com.cyvatix.app.inspection.di

import com.cyvatix.app.appointments.gateway.AppointmentsRestGateway
import com.cyvatix.app.common.db.AppDb
import com.cyvatix.app.common.domain.expressions.parser.ExpressionParser
import com.cyvatix.app.common.domain.expressions.parser.IExpressionParser
import com.cyvatix.app.inspection.domain.InspectionInteractor
import com.cyvatix.app.inspection.repository.InspectionsConverter
import com.cyvatix.app.inspection.repository.InspectionsDao
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.inspection.ui.add_photo_comment.AddPhotoCommentViewModel
import com.cyvatix.app.inspection.ui.add_photo_comment.AddPhotoCommentViewModelArgs
import com.cyvatix.app.inspection.ui.multi_select.MultiSelectPickerViewModel
import com.cyvatix.app.inspection.ui.multi_select.MultiSelectPickerViewModelArgs
import com.cyvatix.app.inspection.ui.send.SendInspectionViewModel
import com.cyvatix.app.inspection.ui.send.SendInspectionViewModelArgs
import com.cyvatix.app.inspection.ui.sections.InspectionFormViewModel
import com.cyvatix.app.inspection.ui.sections.InspectionFormViewModelArgs
import com.cyvatix.app.inspection.ui.section.InspectionSectionViewModel
import com.cyvatix.app.inspection.ui.section.InspectionSectionViewModelArgs
import com.cyvatix.app.inspection.ui.summary.InspectionCompleteViewModel
import com.cyvatix.app.inspection.ui.summary.InspectionCompleteViewModelArgs
import com.cyvatix.app.inspection.ui.take_photo.TakePhotoViewModel
import com.cyvatix.app.inspection.ui.take_photo.TakePhotoViewModelArgs
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

object InspectionInjectionModule {
    val module = Kodein.Module(javaClass.name) {

        bind<AppointmentsRestGateway>() with provider {
            AppointmentsRestGateway(
                instance(),
                instance()
            )
        }

        bind<InspectionsConverter>() with provider {
            InspectionsConverter(
                instance(),
                instance()
            )
        }

        // Callers ask for the IExpressionParser interface and receive a new ExpressionParser each
        // time, so the implementation can be swapped on this line alone.
        bind<IExpressionParser>() with provider { ExpressionParser() }

        bind<InspectionsRepository>() with provider {
            InspectionsRepository(
                instance(),
                instance(),
                instance()
            )
        }

        // The DAO is fetched from the container's AppDb on every request rather than built
        // separately. AppDb is not bound in this module, so it must come from another module in
        // the same container.
        bind<InspectionsDao>() with provider {
            with(instance<AppDb>()) {
                inspectionsDao()
            }
        }

        // Factory binding: the caller supplies InspectionFormViewModelArgs when retrieving, and
        // each call builds a new view model with that args value plus one dependency resolved from
        // the container.
        bind<InspectionFormViewModel>() with factory { args: InspectionFormViewModelArgs ->
            InspectionFormViewModel(
                instance(),
                args
            )
        }

        // Arguments are positional, so args must stay in the second slot to match the constructor.
        // Each instance() takes its type from the parameter it fills.
        bind<InspectionSectionViewModel>() with factory { args: InspectionSectionViewModelArgs ->
            InspectionSectionViewModel(
                instance(),
                args,
                instance()
            )
        }

        bind<InspectionCompleteViewModel>() with factory { args: InspectionCompleteViewModelArgs ->
            InspectionCompleteViewModel(
                instance(),
                args
            )
        }

        bind<TakePhotoViewModel>() with factory { args: TakePhotoViewModelArgs ->
            TakePhotoViewModel(
                instance(),
                args,
                instance()
            )
        }

        bind<AddPhotoCommentViewModel>() with factory { args: AddPhotoCommentViewModelArgs ->
            AddPhotoCommentViewModel(
                instance(),
                args
            )
        }

        bind<MultiSelectPickerViewModel>() with factory { args: MultiSelectPickerViewModelArgs ->
            MultiSelectPickerViewModel(
                instance(),
                args
            )
        }

        // As a provider, each retrieval builds a new interactor, so view models that receive one
        // do not share interactor state through this binding.
        bind<InspectionInteractor>() with provider {
            InspectionInteractor(
                instance(),
                instance()
            )
        }

        // Follows the same factory pattern: the caller's SendInspectionViewModelArgs plus one
        // injected dependency, giving a new view model per retrieval.
        bind<SendInspectionViewModel>() with factory { args: SendInspectionViewModelArgs ->
            SendInspectionViewModel(
                instance(),
                args
            )
        }
    }
}
