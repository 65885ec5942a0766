package de.brilaro.cewe.applib.core.utils
