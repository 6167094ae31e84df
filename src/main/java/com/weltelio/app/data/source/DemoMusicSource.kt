package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.MusicSourceInfo
import com.weltelio.app.data.model.Song

/**
 * A fixed small set of freely available sample tracks and one playlist of them, so the player
 * has something to play without any account or custom source.
 */
class DemoMusicSource : MusicSource {
    override val info = MusicSourceInfo("demo", "示例音乐")

    /**
     * The ids are demo-1 to demo-4; streamUrl takes the number from them, so they must keep this
     * form.
     */
    private val songs = (1..4).map { n ->
        Song(id = "demo-$n", title = "示例曲目 $n", artist = "SoundHelix", sourceId = info.id, album = "示例专辑")
    }

    /**
     * A blank keyword gives all four songs; otherwise the trimmed keyword must appear in the title
     * or artist.
     */
    override suspend fun search(keyword: String): List<Song> =
        songs.filter { keyword.isBlank() || it.title.contains(keyword.trim(), ignoreCase = true) || it.artist.contains(keyword.trim(), ignoreCase = true) }

    /**
     * demo-3 gives SoundHelix-Song-3.mp3.
     */
    override suspend fun streamUrl(song: Song): String =
        "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-${song.id.removePrefix("demo-")}.mp3"

    override suspend fun featured(): List<MusicPlaylist> =
        listOf(MusicPlaylist(id = "demo:all", title = "示例歌单", sourceId = info.id, subtitle = "${songs.size} 首示例曲目", songs = songs))
}
