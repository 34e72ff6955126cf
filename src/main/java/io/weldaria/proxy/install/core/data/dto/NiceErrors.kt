/*
 * Defines a fixed catalog of error entries, each wrapping one prebuilt ServerErrorMessage that is
 * created once when the enum class initializes. Each message is built positionally from a
 * snake-case key matching the constant's name, a numeric code, two LocalizationField pairs with
 * the Arabic text before the English, a MessageErrorLevel and a MessageErrorSource. Callers pick a
 * constant and read messageError. Keys and codes are distinct across all ten entries.
 */
package io.weldaria.proxy.install.core.data.dto

/**
 * Enum constants are singletons, so every read of messageError on a given constant returns the
 * same ServerErrorMessage object.
 */
enum class NiceErrors(val messageError: ServerErrorMessage) {

    /**
     * One of two LOW entries, alongside NETWORK_ERROR. Codes 5014 through 5018 follow declaration
     * order across the SDK_ entries. SDK_MARKETPLACE_STORE_FAILED takes 5019 at the end of the
     * enum.
     */
    SDK_ALREADY_INSTALLED(
        ServerErrorMessage(
            "sdk_already_installed",
            5014,
            LocalizationField("البرنامج المساعد للدفع مثبت بالفعل", "Payment plugin is already installed "),
            LocalizationField(
                "يرجى إلغاء التثبيت والتثبيت مرة أخرى.",
                "Please uninstall and install again. ",
            ),
            MessageErrorLevel.LOW,
            MessageErrorSource("الجهاز", "Device", "#000000"),
        )
    ),

    /**
     * The only entry with MEDIUM level.
     */
    SDK_DOWNLOAD_FILE_NOT_FOUND(
        ServerErrorMessage(
            "sdk_download_file_not_found",
            5015,
            LocalizationField(
                "تم تنزيل البرنامج المساعد للدفع ولكن لم يتم العثور عليه",
                "payment plugin downloaded but not found"
            ),
            LocalizationField(
                "لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود الخدمة",
                "Contact your technical provider",
            ),
            MessageErrorLevel.MEDIUM,
            MessageErrorSource("الجهاز", "Device", "#000000"),
        )
    ),

    SDK_INSTALL_FAILED(
        ServerErrorMessage(
            "sdk_install_failed",
            5016,
            LocalizationField("فشل تثبيت البرنامج المساعد للدفع", "payment plugin install failed"),
            LocalizationField("يرجى المحاولة مرة اخرى", "Please try again"),
            MessageErrorLevel.HIGH,
            MessageErrorSource("الجهاز", "Device", "#000000"),
        )
    ),

    /**
     * HIGH level with the device source, the same as SDK_INSTALL_FAILED.
     */
    SDK_UNSUPPORTED_ANDROID_SDK_VERSION(
        ServerErrorMessage(
            "sdk_unsupported_android_sdk_version",
            5017,
            LocalizationField("إصدار sdk غير مدعوم", "unsupported sdk version"),
            LocalizationField("يرجى تحديث SDK الخاص بك", "Please update your SDK "),
            MessageErrorLevel.HIGH,
            MessageErrorSource("الجهاز", "Device", "#000000")
        )
    ),

    /**
     * The only SDK_ entry whose MessageErrorSource is not the device source. It shares the same
     * source triple as the parsing and unexpected-error entries.
     */
    SDK_DOWNLOAD_FAILED(
        ServerErrorMessage(
            "sdk_download_failed",
            5018,
            LocalizationField("فشل تحميل البرنامج المساعد للدفع", "payment plugin failed to download"),
            LocalizationField("", "Please try to download again "),
            MessageErrorLevel.HIGH,
            MessageErrorSource("Acme", "Acme", "#000000")
        )
    ),

    /**
     * The 5000–5003 block is declared out of numeric order (5001, 5002, 5003, then 5000), so an
     * entry's ordinal does not follow its code.
     */
    PARSING_RESPONSE_FAILED(
        ServerErrorMessage(
            "parsing_response_failed",
            5001,
            LocalizationField("حدث خطأ غير متوقع", "Unexpected Error"),
            LocalizationField("لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود الخدمة", "Contact your technical provider"),
            MessageErrorLevel.HIGH,
            MessageErrorSource("Acme", "Acme", "#000000")
        )
    ),

    NETWORK_ERROR(
        ServerErrorMessage(
            "network_error",
            5002,
            LocalizationField("حدث خطأ في الشبكة", "A network error has occurred"),
            LocalizationField("تحقق من الاتصال بشبكة Wi-Fi أو 4G/5G ", "Check your Wi-Fi or 4G/5G connection"),
            MessageErrorLevel.LOW,
            MessageErrorSource("الجهاز", "Device", "#000000")
        )
    ),

    /**
     * Its English text matches PARSING_RESPONSE_FAILED, so only the key and code tell the two
     * apart in English.
     */
    UNEXPECTED_ERROR(
        ServerErrorMessage(
            "unexpected_error",
            5003,
            LocalizationField("حدث خطأ غير متوقع", "Unexpected Error"),
            LocalizationField("لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود التقنية", "Contact your technical provider"),
            MessageErrorLevel.HIGH,
            MessageErrorSource("Acme", "Acme", "#000000")
        )
    ),
    /**
     * Its English text also matches PARSING_RESPONSE_FAILED, and it holds the lowest code, 5000.
     */
    PARSING_ERROR_MSG_FAILED(
        ServerErrorMessage(
            "parsing_error_msg_failed",
            5000,
            LocalizationField("حدث خطأ غير متوقع", "Unexpected Error"),
            LocalizationField("لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود الخدمة", "Contact your technical provider"),
            MessageErrorLevel.HIGH,
            MessageErrorSource("Acme", "Acme", "#000000")
        )
    ),

    /**
     * The last entry, with the highest code, 5019. It is HIGH level with the device source.
     */
    SDK_MARKETPLACE_STORE_FAILED(
        ServerErrorMessage(
            "sdk_marketplace_store_failed",
            5019,
            LocalizationField("لم نستطع إيجاد التطبيق على متجر التطبيقات", "Could Not Find Application on System's Apps Marketplace Store"),
            LocalizationField("يرجى المحاولة مرة اخرى", "Please try again"),
            MessageErrorLevel.HIGH,
            MessageErrorSource("الجهاز", "Device", "#000000")
    )
    ),
}
