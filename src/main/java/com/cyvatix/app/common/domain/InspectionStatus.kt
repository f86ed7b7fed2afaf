package com.cyvatix.app.common.domain

/**
 * key is the stored string form. Changing one orphans previously saved values.
 */
enum class InspectionStatus(
    val key: String
) {
    NEW("new"),                             // в очереди на выполнение
    ASSIGNED("assigned"),                   // принята на выполнение
    UPLOADING_FORM("sending_form"),         // отправка заполненной инспекции
    UPLOADING_PHOTOS("sending_photos"),     // отправка фоток
    SENDING_COMPLETION("sending_completion"), // отправка уведомления о завершении инспекции
    CLEARING_CACHE("clearing_cache"),       // удаление данных инспекции из БД и стораге
    DELETED("deleted");                     // инспекция удалена

    companion object {
        /**
         * Unknown or unmatched keys fall back to NEW rather than throwing.
         */
        fun parse(key: String): InspectionStatus {
            return values().find { it.key == key } ?: NEW
        }
    }
}
