#pragma once
#include "ppc_config.h"
#include "ppc_context.h"

extern "C" {
