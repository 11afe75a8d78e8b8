package com.alrovo.cashbox.feature.events.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.events.presentation.LastEventsViewModel
import com.alrovo.cashbox.http.api.CashierApi

/**
 * Last results of one game, with a search by draw.
 */
@Composable
fun LastEventsRoute(
    gameId: String,
    gameName: String,
    api: CashierApi,
    onBack: () -> Unit
) {
    val vm: LastEventsViewModel = viewModel(factory = LastEventsViewModel.factory(api))
    val state by vm.state
    var query by rememberSaveable { mutableStateOf("") }

    // Every card of the list shares the skin chosen from the game's name ("lotto100v3" is checked
    // before "lotto100", which it contains).
    val skin = remember(gameName) {
        when {
            gameName.contains("minimalitos", ignoreCase = true) -> EventSkin.MINIMALITOS
            gameName.contains("animalitos", ignoreCase = true) -> EventSkin.ANIMALITOS
            gameName.contains("lotto100v3", ignoreCase = true) -> EventSkin.LOTTO100V3
            gameName.contains("lotto100", ignoreCase = true) -> EventSkin.LOTTO100
            else -> EventSkin.UNKNOWN
        }
    }

    LaunchedEffect(gameId) { vm.refetch(gameId) }

    // A blank search brings the last results back; otherwise only the draw searched is shown.
    val submit: () -> Unit = {
        if (query.isBlank()) vm.refetch(gameId) else vm.search(gameId, query.trim())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("${stringResource(R.string.results)} · $gameName") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text(stringResource(R.string.raffle)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { submit() }),
                trailingIcon = {
                    IconButton(onClick = submit) {
                        Icon(Icons.Filled.Search, contentDescription = "Search")
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )

            Box(modifier = Modifier.fillMaxSize()) {
                val events = state.events
                when {
                    state.isLoading && events.isEmpty() ->
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))

                    state.error != null ->
                        Text(state.error!!, modifier = Modifier.align(Alignment.Center))

                    else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // No key is given, so the content type comes from the default provider,
                        // which puts every card in one type.
                        items(
                            count = events.size,
                            contentType = ItemContentTypeProvider(DefaultContentType, events),
                            itemContent = { index -> LastEventItemContent(events, skin)(this, index) }
                        )
                    }
                }
            }
        }
    }
}
