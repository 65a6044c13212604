package core

import android.content.Context
import R.NamedText
import R.PackageLister

/** The levels of the installed mission packs (DLC), for the pack levels button. */
object LevelPacks {
    /** Each playable level: its map key and the name the list shows. */
    @JvmStatic
    fun find(context: Context): List<NamedText> = PackageLister.listMissions(context)
}
