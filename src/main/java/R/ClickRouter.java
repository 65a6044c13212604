package R;

import android.content.Intent;
import android.view.View;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.GameActivity;

import kotlin.jvm.functions.Function0;

// Click handler shared by several views; the kind selects the action.
public final class ClickRouter implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public ClickRouter(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        // Kinds are 0 for file import, 1 for OptionsAction, 2 for closing an OptionMenu, and
        // anything else for a Function0. target must have the matching type or the cast throws.
        switch (this.kind)
        {
            case 0:
                int defaultFlags = DriverActivity.DEFAULT_FLAGS;
                Intent pick = new Intent("android.intent.action.OPEN_DOCUMENT");
                pick.addCategory("android.intent.category.OPENABLE");
                pick.setType("*/*");
                pick.putExtra("android.intent.extra.MIME_TYPES", new String[] {"application/zip", "application/octet-stream", "*/*"});
                ((DriverActivity)this.target).importLauncher.launch(pick);
                return;
            case 1:
                ((Function0)this.target).invoke();
                return;
            case 2:
                ((OptionMenu)this.target).close();
                return;
            default:
                ((Function0)this.target).invoke();
        }
    }
}
