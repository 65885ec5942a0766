package de.brilaro.cewe.grendelppm.widget.state
