package barcodescanner

/**
 * Shows the password prompt over the PDF when the loaded document turns out to be password-protected.
 */
class ViewRevealListener(private val owner: PdfPlatformView, private val mode: Int) : (Boolean) -> Unit {

    /**
     * Both modes behave the same: the prompt is added only when the document needs a password.
     */
    override fun invoke(isPasswordProtected: Boolean) {
        when (mode) {
            0 -> if (isPasswordProtected) owner.container.addView(owner.passwordLayout)
            else -> if (isPasswordProtected) owner.container.addView(owner.passwordLayout)
        }
    }
}
