/*
 * Shows family members as list rows, one per FamilyData entry, each with full name, relationship
 * label, birthday and an edit button. onCreateViewHolder inflates a row, and FamilyDataHolder
 * caches its views and two birthday strings. onBindViewHolder fills them from the list entry at
 * that position, and tapping edit logs an analytics event before handing the row's familyListId to
 * forwardEdit.
 */
package jp.co.welvelix.growsnap.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.db.model.FamilyData

/**
 * forwardEdit receives a flag and an id; this adapter always passes false together with the row's
 * familyListId.
 */
class FamilyRecyclerAdapter(
    private val context: Context,
    private val familyDataList: List<FamilyData>,
    private val forwardEdit: (Boolean, Int) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FamilyDataHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.family_setting_family_list, parent, false)
        )
    }

    class FamilyDataHolder(view: View): RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.familySettingFamilyName)
        val relationshipView: TextView = view.findViewById(R.id.familySettingFamilyRelationship)
        val birthdayView: TextView = view.findViewById(R.id.familySettingFamilyBirthday)
        val editButton: TextView = view.findViewById(R.id.familySettingFamilyEdit)

        /**
         * Both birthday strings are read once, when the holder is created, rather than on every
         * bind.
         */
        val birthdayDefaultText: String = view.resources.getString(R.string.family_setting_birthday_none)!!
        val birthdayTailText: String = view.resources.getString(R.string.family_setting_birthday_tail)!!
    }

    override fun getItemCount(): Int {
        return familyDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val familyData = familyDataList[position]

        if (holder is FamilyDataHolder) {
            holder.nameView.text = familyData.lastName + " " + familyData.firstName
            // A null relation falls back to the Relationship whose id is 0; first throws if no
            // Relationship has the requested id, so every stored relation must match one.
            val relationship = if (familyData.relation == null)
                FamilyData.Relationship.values().first { it.id == 0 }
                else FamilyData.Relationship.values().first { it.id == familyData.relation }
            holder.relationshipView.text = relationship.toString()
            familyData.birthday?.let {
                // The pattern is fixed with zero-padded month and day and does not follow the
                // device locale; the tail text is appended directly after the date.
                val birthday = SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).format(it) + holder.birthdayTailText
                holder.birthdayView.text = birthday
            } ?: holder.birthdayDefaultText.also {
                holder.birthdayView.text = holder.birthdayDefaultText
            }
            holder.editButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    AppsFlyerLib.getInstance().trackEvent(context, "tap_mypage_family_edit", null)
                    forwardEdit(false, familyData.familyListId)
                }
            })
        }
    }
}
