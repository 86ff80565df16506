package com.dravira.app.ui.screens.main

enum class SearchStage { IDLE }
