package com.weltelio.app.data.repository
