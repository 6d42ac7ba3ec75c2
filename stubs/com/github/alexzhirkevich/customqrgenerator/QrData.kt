// Replacement for the custom QR generator library (not served): the kinds of data a code holds,
// each with its usual QR payload.
package com.github.alexzhirkevich.customqrgenerator

sealed class QrData(val payload: String) {
    class Text(value: String) : QrData(value)
    class Url(url: String) : QrData(url)
    class Email(email: String) : QrData("mailto:$email")
    class Phone(phoneNumber: String) : QrData("tel:$phoneNumber")
    class GooglePlay(appPackage: String) : QrData("https://play.google.com/store/apps/details?id=$appPackage")
    class YouTube(videoId: String) : QrData("https://www.youtube.com/watch?v=$videoId")
    class Event(summary: String) : QrData("BEGIN:VEVENT\nSUMMARY:$summary\nEND:VEVENT")
}
