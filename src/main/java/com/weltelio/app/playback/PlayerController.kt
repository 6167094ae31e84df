package com.weltelio.app.playback
