/*
 * Defines the columns of the appointments grid, each with a title string resource, and turns an
 * Appointment into either the text shown in that column or the text used to sort rows by it. The
 * adapter picks a column by indexing values() with its grid column number, so the order of the
 * constants sets the on-screen column order.
 */
package com.cyvatix.app.appointments.ui

import com.cyvatix.app.R
import com.cyvatix.app.common.domain.Appointment
import java.text.SimpleDateFormat
import java.util.Locale

enum class AppointmentColumn(val titleRes: Int) {
    Status(R.string.appointment_status),
    Date(R.string.appointment_date),
    CarMake(R.string.appointment_carmake),
    CarModel(R.string.appointment_carmodel),
    ClientPhone(R.string.appointment_client_phone),
    VIN(R.string.appointment_vin),
    ManagerName(R.string.appointment_manager_name),
    InspectionType(R.string.appointment_inspection_type),
    ;

    companion object {
        /**
         * Shared by all constants; Locale.US keeps day and month names in English whatever the
         * device locale is.
         */
        private val dateFormat = SimpleDateFormat("HH:mm EEE, d MMM", Locale.US)
    }

    /**
     * Date is the only column that is formatted; every other column returns the appointment's
     * field as it is stored.
     */
    fun getValue(it: Appointment) =
        when (this) {
            Status -> it.status.key
            Date -> dateFormat.format(it.dateCreated)
            CarMake -> it.carMake
            CarModel -> it.carModel
            ClientPhone -> it.userPhone
            VIN -> it.vinNumber
            ManagerName -> it.salesManagerName
            InspectionType -> it.inspectionType
        }

    /**
     * Gives the same values as getValue, except Date: its time in ms, zero-padded, so that the
     * text orders by date.
     */
    fun getSortValue(it: Appointment) =
        when (this) {
            Status -> it.status.key
            // Example: times 5 and 40 become twenty-character strings ending in 05 and 40, which
            // compare in numeric order, whereas "5" sorts after "40"; this holds for non-negative
            // times.
            Date -> it.dateCreated.time.toString().padStart(20, '0')
            CarMake -> it.carMake
            CarModel -> it.carModel
            ClientPhone -> it.userPhone
            VIN -> it.vinNumber
            ManagerName -> it.salesManagerName
            InspectionType -> it.inspectionType
        }
}
