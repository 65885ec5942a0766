package de.brilaro.cewe.grendelppm.context.bindings
