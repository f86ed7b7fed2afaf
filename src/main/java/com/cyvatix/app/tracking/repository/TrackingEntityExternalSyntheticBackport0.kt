package com.cyvatix.app.tracking.repository
