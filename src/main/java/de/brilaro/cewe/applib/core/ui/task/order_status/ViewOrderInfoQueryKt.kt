package de.brilaro.cewe.applib.core.ui.task.order_status
