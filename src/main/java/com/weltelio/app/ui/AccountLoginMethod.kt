/*
 * Lists the account login choices the UI can offer: Qr or Sms.
 */
package com.weltelio.app.ui

internal enum class AccountLoginMethod {
    Qr,
    Sms,
}
