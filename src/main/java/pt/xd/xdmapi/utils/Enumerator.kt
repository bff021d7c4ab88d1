/*
 * Groups the library's enum types as nested classes of an otherwise empty holder.
 * ReprintReceiptType is the only one that carries data: a translatedName string for each constant.
 */
package pt.xd.xdmapi.utils

class Enumerator {
    enum class MaskTypes {
        NOT_SPECIFIED, ITEM, TABLE, USER, CUSTOMER, SUPLIER, FUNCTION, ATTRIBUTE
    }

    enum class ProgressDialogType {
        SIMPLE, COMPLETE
    }

    enum class ReprintReceiptType(val translatedName: String) {
        CLIENT("cliente"), MERCHANT("lojista"), BOTH("ambos")
    }

    enum class PaymentMechanisms {
        NU, CH, CC, MB, CD, OU, TR, TA, MW
    }


    enum class MessageType {
        ERROR, SUCCESS, WARNING, QUESTION
    }


    enum class PrintingJobDocumentType {
        INVOICE, SUBTOTAL, ITEMLABEL
    }

    enum class PrintingDocumentType {
        BILL, PREBILL
    }

}
