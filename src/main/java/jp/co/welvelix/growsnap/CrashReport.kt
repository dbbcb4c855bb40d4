/*
 * Activity that shows its layout, a long toast and a non-cancelable alert dialog. The dialog's OK
 * button closes only the dialog and leaves the activity open.
 */
package jp.co.welvelix.growsnap

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

class CrashReport: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash_report)

        Toast.makeText(this, "ABBBBBBBB", Toast.LENGTH_LONG).show()

        val builder = AlertDialog.Builder(this)
        builder.setTitle("ERROR!!!!")
        builder.setMessage("なんか知らんけどエラーになった")
        // Back presses and taps outside will not dismiss the dialog, so only OK closes it.
        builder.setCancelable(false)
        builder.setPositiveButton("OK", object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                return
            }
        })
        val alert = builder.create()
        alert.show()
    }
}
