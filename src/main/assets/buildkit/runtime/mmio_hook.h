#pragma once
// Included first in every translated source: the memory-mapped I/O accesses of the translated code
// go through the runtime's hook.
