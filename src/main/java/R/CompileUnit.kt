package R

import java.io.File

/** One translated source of a library and the object file it compiles to. */
class CompileUnit(
    @JvmField val library: LibraryDescriptor,
    @JvmField val source: File,
    @JvmField val objectFile: File,
)
