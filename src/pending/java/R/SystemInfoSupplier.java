/*
 * Builds a one-line text about the device for the given kind. Kind 0 reports memory from
 * ActivityManager, and kind 1 reports the GL ES renderer and the declared Vulkan version. Any
 * other kind reports whether the game package is installed, followed by the list of modes. The
 * graphics report sets up a throwaway EGL context, so it is stored in gpu.txt with the build
 * fingerprint and reused until the fingerprint changes. Failures in the graphics probe and its
 * cache fall back to fixed texts.
 */
package R;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

import callbacks.CopyCallback;
import collections.CollectionsJoiner;
import files.FileUtils;
import probing.ProbeCallback;
import runtime.Checks;

// Describes the device: memory (0), graphics (1) or the installed game (other).
public final class SystemInfoSupplier implements CopyCallback
{
    public final int kind;
    public final Context context;

    public SystemInfoSupplier(Context context, int kind)
    {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object execute()
    {
        switch (this.kind)
        {
            case 0:
                final Context context = this.context;
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                context.getSystemService(ActivityManager.class).getMemoryInfo(info);
                // Divides bytes by 1048576 and truncates, so 8589934592 bytes reads as 8192 MB.
                return info.totalMem / 1048576L + " MB, " + info.availMem / 1048576L + " MB available" +
                    " (the system starts killing below " + info.threshold / 1048576L + " MB)" +
                    (info.lowMemory ? ", and it is short now" : "");
            case 1:
                Context ctx = this.context;
                // The result is cached per build fingerprint.
                File file = new File(ctx.getFilesDir(), "gpu.txt");
                String fingerprint = Build.FINGERPRINT;

                try
                {
                    ArrayList lines = FileUtils.readLines(file);
                    // The cache is used only when the file has exactly two lines and the first
                    // equals the current fingerprint; a missing or unreadable file falls through
                    // to probing.
                    if (lines.size() == 2 && Checks.areEqual(lines.get(0), fingerprint))
                    {
                        return (String)lines.get(1);
                    }
                }
                catch (Throwable ignored)
                {
                }

                FeatureInfo[] features = ctx.getPackageManager().getSystemAvailableFeatures();
                FeatureInfo vulkan = null;
                final int length = features.length;
                for (int i = 0; i < length; ++i)
                {
                    FeatureInfo fi = features[i];
                    if (Checks.areEqual(fi.name, "android.hardware.vulkan.version"))
                    {
                        vulkan = fi;
                        break;
                    }
                }

                // A missing feature counts as version 0 and reports no Vulkan. Example: 4198400 is
                // (1<<22)+(1<<12), which gives "Vulkan 1.1.0 declared".
                int version = vulkan != null ? vulkan.version : 0;
                // The packed version holds major, minor and patch.
                String vulkanText = version > 0
                    ? "Vulkan " + (version >> 22) + "." + ((version >> 12) & 0x3FF) + "." + (version & 0xFFF) + " declared"
                    : "no Vulkan declared";

                String glText;
                try
                {
                    EGLDisplay display = EGL14.eglGetDisplay(0);
                    int[] versions = new int[2];
                    // eglInitialize writes the EGL major and minor version into versions[0] and
                    // versions[1]; a false return leads to the fallback text.
                    if (EGL14.eglInitialize(display, versions, 0, versions, 1))
                    {
                        EGLConfig[] configs = new EGLConfig[1];
                        int[] count = new int[1];
                        // Asks for one config that supports pbuffer surfaces; count reports how
                        // many were returned.
                        EGL14.eglChooseConfig(display, new int[]
                        {
                            EGL14.EGL_RENDERABLE_TYPE, 4,
                            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                            EGL14.EGL_NONE
                        }, 0, configs, 0, 1, count, 0);
                        EGLConfig config = configs[0];
                        // Without a matching config glText stays null.
                        if (count[0] >= 1 && config != null)
                        {
                            EGLContext eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                                new int[]
                                {
                                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                                    EGL14.EGL_NONE
                                }, 0);
                            // A 1x1 pbuffer is enough, because only the GL strings are read, and
                            // reading them needs a current context.
                            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, new int[]
                            {
                                EGL14.EGL_WIDTH, 1,
                                EGL14.EGL_HEIGHT, 1,
                                EGL14.EGL_NONE
                            }, 0);
                            glText = null;
                            // glGetString is only called once eglMakeCurrent has succeeded.
                            if (EGL14.eglMakeCurrent(display, surface, surface, eglContext))
                            {
                                glText = GLES20.glGetString(GLES20.GL_RENDERER) + " (" + GLES20.glGetString(GLES20.GL_VENDOR) +
                                    "), " + GLES20.glGetString(GLES20.GL_VERSION);
                            }

                            // Releases the context before destroying the surface and context, so
                            // nothing stays bound to this thread.
                            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                            EGL14.eglDestroySurface(display, surface);
                            EGL14.eglDestroyContext(display, eglContext);
                        }
                        else
                        {
                            glText = null;
                        }
                    }
                    else
                    {
                        glText = null;
                    }
                }
                catch (Throwable e)
                {
                    glText = null;
                }

                // Every failure path ends here with the same fallback text, which is cached like a
                // real result.
                if (glText == null) glText = "OpenGL ES would not say";
                String report = glText + "; " + vulkanText;

                try
                {
                    // Fingerprint on the first line and report on the second, matching the check
                    // above; a failed write only loses the cache.
                    FileUtils.writeText(file, fingerprint + "\n" + report);
                }
                catch (Throwable ignored)
                {
                }

                return report;
            default:
        }

        Context ctx = this.context;
        String versionName = null;

        try
        {
            // Only a missing package is caught, and it leaves versionName null.
            versionName = ctx.getPackageManager().getPackageInfo("com.aw.recomp.game", 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }

        String installed = versionName != null ? "com.aw.recomp.game " + versionName : "com.aw.recomp.game is not installed";
        // The modes from ModeRegistry are joined into one text, each passed through a
        // ProbeCallback of kind 4 built on this context.
        return installed + ", " + CollectionsJoiner.joinToString(ModeRegistry.modes, null, null, null, new ProbeCallback(4, ctx), 31);
    }
}
